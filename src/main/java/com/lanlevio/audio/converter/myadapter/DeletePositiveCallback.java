/*
 * Carries out a confirmed delete. It drops the row from the adapter's list and refreshes it, then
 * removes the MediaStore audio entry, the file on disk and the database row. Last, it clears the
 * busy flag, rescans the path and reports the removed position to the adapter's static click
 * callback.
 */
package com.lanlevio.audio.converter.myadapter;

import android.media.MediaScannerConnection;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlevio.audio.converter.activity.ProcessingActivity;

import java.io.File;

public class DeletePositiveCallback implements MaterialDialog.SingleButtonCallback {

    private final DeleteConfirmClickListener listener;

    public DeletePositiveCallback(DeleteConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        File file = new File(listener.model.getFilePath());
        // The row is removed at the holder's current position, which must still point at this
        // model. It is read before the refresh, after which the holder has no position.
        int position = listener.holder.getAdapterPosition();
        ProcessingAdapter.getFiles(listener.adapter).remove(position);
        listener.adapter.notifyDataSetChanged();
        listener.adapter.deleteFromMediaStore(listener.adapter.context, file.getAbsolutePath());
        file.delete();
        
        ProcessingAdapter.getDatabaseHelper(listener.adapter).deletePath(listener.model.getId());
        Toast.makeText(listener.adapter.context, "File Deleted!", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
        ProcessingActivity.isProcessing = false;
        MediaScannerConnection.scanFile(listener.adapter.context, new String[]{listener.model.getFilePath()}, null, null);
        // The position is the one read before removal. With rows 0 to 2 and row 1 deleted, the
        // callback gets 1, which now holds the former row 2. The view argument is null.
        ProcessingAdapter.getClickListener().myOnDelete(position, null);
    }

}
