/*
 * Asks for confirmation before a processed row is deleted. A tap opens a two-button dialog. The
 * positive button hands this listener to DeletePositiveCallback, which reads its adapter, model
 * and holder to do the removal. The negative button and cancelling only reset the shared
 * ProcessingActivity.isProcessing flag, which stays raised while the dialog is open.
 */
package com.lanlevio.audio.converter.myadapter;

import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlevio.audio.converter.activity.ProcessingActivity;
import com.lanlevio.audio.converter.view.FileInfoModel;

/**
 * ProcessingAdapter.onBindViewHolder creates one instance per bind, so the fields describe the row
 * as it was when it was last bound.
 */
public class DeleteConfirmClickListener implements View.OnClickListener {
    public final FileInfoModel model;
    public final ProcessingAdapter.FileInfoViewHolder holder;
    public final ProcessingAdapter adapter;

    public DeleteConfirmClickListener(ProcessingAdapter adapter, FileInfoModel model, ProcessingAdapter.FileInfoViewHolder holder) {
        this.adapter = adapter;
        this.model = model;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        new MaterialDialog.Builder(adapter.context)
                .title("Confirm Delete")
                .content("Are you sure you want to delete this video?")
                .positiveText("OK")
                .negativeText("Cancel")
                .onPositive(new DeletePositiveCallback(this))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel leaves the list, the file and the database untouched and only
                        // clears the busy flag before closing.
                        ProcessingActivity.isProcessing = false;
                        dialog.dismiss();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a tap outside closes the dialog with neither button.
                        ProcessingActivity.isProcessing = false;
                    }
                })
                .show();

        // show() does not block, so this flag is set while the dialog is still open. Both buttons
        // and cancelling reset it.
        ProcessingActivity.isProcessing = true;
    }
}
