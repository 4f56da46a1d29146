/*
 * Backs a RecyclerView of output files, one FileInfoModel per row, some still converting and some
 * finished. Progress arrives through onProgressChanged, which finds rows by file path, updates
 * their models and rebinds them, or opens an error dialog instead. Binding draws a thumbnail and,
 * for unfinished rows, a progress bar and percentage. It also wires the share button and a delete
 * button that goes through DeleteConfirmClickListener and DeletePositiveCallback, which reach back
 * into this adapter's list, database helper and MediaStore helper. Row taps and finished deletes
 * go to one static MyClick.
 */
package com.lanlevio.audio.converter.myadapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlevio.audio.converter.CommonUtils;
import com.lanlevio.audio.converter.R;
import com.lanlevio.audio.converter.db.DatabaseHelper;
import com.lanlevio.audio.converter.view.FileInfoModel;
import com.lanlevio.audio.converter.view.RadiusImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

public class ProcessingAdapter extends RecyclerView.Adapter<ProcessingAdapter.FileInfoViewHolder> {

    /**
     * The caller's list is stored by reference, so the delete and error paths remove rows from
     * that same list in place.
     */
    public List<FileInfoModel> files;
    public Context context;
    /**
     * Because this field is static, the instance that last called mySet sets the listener for
     * every instance. Holders and DeletePositiveCallback read it through getClickListener.
     */
    public static MyClick clickListener;
    public DatabaseHelper dbHelper;

    public ProcessingAdapter(Context context, List<FileInfoModel> files) {
        this.context = context;
        this.files = files;
        dbHelper = new DatabaseHelper(context);
    }

    public static List<FileInfoModel> getFiles(ProcessingAdapter adapter) {
        return adapter.files;
    }

    public static DatabaseHelper getDatabaseHelper(ProcessingAdapter adapter) {
        return adapter.dbHelper;
    }

    /**
     * "Try Again!" removes the failed output. The row whose path equals filePath has its file
     * deleted and, only if the deletion succeeds, is removed and animated out. Its notification is
     * cancelled either way.
     */
    public final void showErrorDialog(String errorText, String filePath, int notificationId) {
        new MaterialDialog.Builder(context)
                .title("Error")
                .content(errorText)
                .positiveText("Try Again!")
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        for (int i = 0; i < files.size(); i++) {

                            if (files.get(i).getFilePath().equals(filePath)) {

                                File file = new File(filePath);
                                if (file.delete()) {
                                    files.remove(i);
                                    notifyItemRemoved(i);
                                }
                                NotificationManagerCompat.from(context).cancel(notificationId);
                            }
                        }
                    }

                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static MyClick getClickListener() {
        return clickListener;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void mySet(MyClick click) {
        clickListener = click;
    }


    /**
     * Size and duration are re-read from the file on each call before the outcome is handled. On
     * completion the row is flagged complete and its notification is cancelled. Otherwise max and
     * progress are stored and complete is cleared, so a row can go back to showing progress.
     */
    public void onProgressChanged(int progress, int progressMax, boolean isComplete, String filePath, boolean isError, String errorText, int notificationId) {
        for (int i = 0; i < files.size(); i++) {

            String fileTitle = files.get(i).getFilePath();
            if (fileTitle.equals(filePath)) {

                files.get(i).setFileSize(CommonUtils.getFileSize(filePath));
                files.get(i).setDuration((CommonUtils.getVideoDurationFileInfo(context, filePath)));

                if (isError) {
                    showErrorDialog(errorText, filePath, notificationId);
                    // Returning stops at the first row with this path and skips notifyItemChanged.
                    // The success path instead keeps scanning and updates every row that shares
                    // the path.
                    return;

                } else {

                    if (isComplete) {
                        files.get(i).setComplete(true);

                        NotificationManagerCompat.from(context).cancel(notificationId);
                    } else {
                        files.get(i).setMax(progressMax);
                        files.get(i).setProgress(progress);
                        files.get(i).setComplete(false);
                    }

                    notifyItemChanged(i);
                }
            }


        }

    }

    @Override
    public void onBindViewHolder(@NonNull FileInfoViewHolder holder, int position) {

        FileInfoModel fileInfo = files.get(holder.getAdapterPosition());


        RequestOptions requestOptions = new RequestOptions()
                .placeholder(new ColorDrawable(Color.parseColor("#373B3E")));
        // The thumbnail is decoded as a bitmap from the file path, with a solid dark color shown
        // until it loads.
        Glide.with(context)
                .asBitmap()
                .load(fileInfo.getFilePath())
                .apply(requestOptions)
                .into(holder.thumbnailView);

        holder.titleView.setText(fileInfo.getFileName());
        holder.sizeView.setText(fileInfo.getFileSize());

        if (!fileInfo.isComplete()) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // Max and progress are cast to int for the bar. The same progress value is also
            // formatted by CommonUtils.getFormatDuration into resolutionView.
            holder.progressBar.setMax((int) fileInfo.getMax());

            holder.progressBar.setProgress((int) fileInfo.getProgress());
            holder.resolutionView.setText(CommonUtils.getFormatDuration(fileInfo.getProgress()));
            // The ratio is taken on the whole values, so a max below 1000 still divides. For
            // example, progress 30000 with max 120000 gives 3000000 / 120000 = 25%.
            int percent = (int) (fileInfo.getProgress() * 100 / fileInfo.getMax());
            holder.progressTextView.setText(percent + "%");
        } else {
            holder.progressBar.setVisibility(View.GONE);

            holder.progressTextView.setText("");

        }


        // Each bind creates a new confirm listener that captures this row's model and holder.
        holder.deleteButton.setOnClickListener(new DeleteConfirmClickListener(this, fileInfo, holder));
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File video = new File(fileInfo.getFilePath());
                final Intent share = new Intent(Intent.ACTION_SEND);
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    File file = new File(video.getPath());
                    imageUri = FileProvider.getUriForFile(
                            context,
                            context.getPackageName() + ".provider",
                            file);
                } else {
                    imageUri = Uri.parse("file://" + video.getPath());
                }

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                context.startActivity(Intent.createChooser(intent, "Share this video"));

            }
        });
    }

    @NonNull
    @Override
    public FileInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new
                ProcessingAdapter.FileInfoViewHolder(LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_processing, parent, false));
    }


    /**
     * Looks up the row's views once per inflated item. A tap on the whole row forwards its current
     * adapter position and view to the static MyClick.
     */
    public class FileInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RadiusImageView thumbnailView;
        public TextView titleView;
        public TextView sizeView;
        public TextView resolutionView;
        public TextView progressTextView;
        public ProgressBar progressBar;
        public LinearLayout deleteButton;
        public LinearLayout shareButton;

        public FileInfoViewHolder(View view) {
            super(view);
            thumbnailView = view.findViewById(R.id.VideoThumbnailNew);
            titleView = view.findViewById(R.id.VideoTitleNew);
            sizeView = view.findViewById(R.id.VideoSizeNew);
            resolutionView = view.findViewById(R.id.VideoResolutionNew);
            progressTextView = view.findViewById(R.id.VideoProgress);
            progressBar = view.findViewById(R.id.pb);
            deleteButton = view.findViewById(R.id.ic_delete);
            shareButton = view.findViewById(R.id.ic_share);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            getClickListener().myOnClick(getAdapterPosition(), v);

        }
    }

    /**
     * myOnClick receives row taps. myOnDelete receives the position of a row that was just
     * deleted, with a null view.
     */
    public interface MyClick {
        void myOnClick(int position, View v);

        void myOnDelete(int position, View v);
    }

    // Removes the MediaStore audio entry whose data path matches the given path
    public final void deleteFromMediaStore(Context context, String path) {
        // The path is bound as a selection argument, so the query matches rows whose DATA column
        // equals exactly that string, and quotes in the path need no escaping.
        String[] projection = {MediaStore.Audio.Media._ID};
        String selection = MediaStore.Audio.Media.DATA + " = ?";
        String[] selectionArgs = {path};

        Uri imageUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = this.context.getContentResolver();

        Cursor cursor = contentResolver.query(imageUri, projection, selection, selectionArgs, null);

        // Only the first match is deleted, by its ID appended to the audio content URI. With no
        // match, nothing is deleted.
        if (cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            long id = cursor.getLong(idColumn);

            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

            contentResolver.delete(deleteUri, null, null);
        }

        cursor.close();
    }

}
