/*
 * Shows the progress of audio conversions that the database lists as converting, and lets the user
 * share, open or stop the result. onCreate sets the layout, calls init and then loadFiles, and may
 * start ServiceMain with conversion settings copied from its own intent. While the activity is
 * resumed, ProgressReceiver takes each "com.intent.service.convert.audio" broadcast and hands its
 * extras to onProgressChanged. That method updates the FileInfoModel whose path matches, makes it
 * currentFile and redraws it through showFileInfo. The share, open-with and stop buttons act on
 * that currentFile. init must run before loadFiles, because loadFiles uses the lists and views
 * that init creates.
 */
package com.lanlevio.audio.converter.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlevio.audio.converter.AppUtils;
import com.lanlevio.audio.converter.CommonUtils;
import com.lanlevio.audio.converter.R;
import com.lanlevio.audio.converter.audiopicker.ToastUtil;
import com.lanlevio.audio.converter.audiopicker.Util;
import com.lanlevio.audio.converter.db.DatabaseHelper;
import com.lanlevio.audio.converter.db.dbModel;
import com.lanlevio.audio.converter.service.ServiceMain;
import com.lanlevio.audio.converter.view.FileInfoModel;
import com.lanlevio.audio.converter.view.RadiusImageView;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProcessingActivity extends AppCompatActivity {
    /**
     * Read by ProgressReceiver: while this flag is true, every broadcast is dropped before it
     * reaches onProgressChanged.
     */
    public static boolean isProcessing = false;
    /**
     * The entry last updated by a matching broadcast; it is null until one arrives, and the share,
     * open-with and stop buttons do nothing with a file until then.
     */
    public FileInfoModel currentFile;
    public View afterConvertLayout,openWithButton,shareButton;
    public View beforeConvertLayout;

    public ReviewInfo reviewInfo;
    public ReviewManager reviewManager;
    public AdView adView;
    public DatabaseHelper databaseHelper;
    public List<File> pendingFiles;
    public ProgressDialog progressDialog;
    public ProgressReceiver progressReceiver;
    public TextView noFilesText, titleText, sizeText, resolutionText, progressPercentText;
    public RadiusImageView thumbnailView;
    public List<FileInfoModel> fileInfos;
    public ProgressBar progressBar;

    /**
     * Keeps the ReviewInfo from the asynchronous review request on the given activity so that
     * launchReview can use it later; returns the same object.
     */
    public static ReviewInfo storeReviewInfo(ProcessingActivity activity, ReviewInfo reviewInfo) {
        activity.reviewInfo = reviewInfo;
        return reviewInfo;
    }

    /**
     * Rebuilds fileInfos from the rows returned by getAllPaths(STATUS_CONVERTING), clearing both
     * lists first so repeated calls never duplicate entries. Progress fields stay unset until a
     * broadcast fills them.
     */
    public final void loadFiles() {
        this.pendingFiles.clear();
        this.fileInfos.clear();
        List<dbModel> paths = this.databaseHelper.getAllPaths(DatabaseHelper.STATUS_CONVERTING);
        for (int i = 0; i < paths.size(); i++) {
            dbModel path = paths.get(i);
            File file = new File(path.getPath());
            FileInfoModel fileInfo = new FileInfoModel();
            fileInfo.setDuration(CommonUtils.getVideoDurationFileInfo(this,path.getPath()));
            fileInfo.setFilePath(path.getPath());
            fileInfo.setFileSize(CommonUtils.getFileSize(path.getPath()));
            fileInfo.setFileName(file.getName());
            fileInfo.setType("VIDEO");
            // The database row id is kept as a string; the stop dialog passes it back to
            // deletePath.
            fileInfo.setId("" + path.getId());
            fileInfo.setData(file.lastModified());
            this.fileInfos.add(fileInfo);
        }
        // With no converting rows, the message is shown and both the progress and the result
        // layouts are hidden, so the screen shows no stale entry.
        if (this.fileInfos.size() == 0) {
            this.noFilesText.setText("No Preview Available");
            this.noFilesText.setVisibility(View.VISIBLE);
            findViewById(R.id.shadow_viewabout).setVisibility(View.GONE);
            this.afterConvertLayout.setVisibility(View.GONE);
            this.beforeConvertLayout.setVisibility(View.GONE);

        } else {
            this.noFilesText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must run after setContentView. It creates the lists that loadFiles and onProgressChanged
     * fill, and the receiver that onResume registers.
     */
    public final void init() {
        this.progressReceiver = new ProgressReceiver();
        this.pendingFiles = new ArrayList<>();
        this.fileInfos = new ArrayList<>();
        this.thumbnailView = findViewById(R.id.VideoThumbnailNew);
        this.titleText = findViewById(R.id.VideoTitleNew);
        this.sizeText = findViewById(R.id.VideoSizeNew);
        this.resolutionText = findViewById(R.id.VideoResolutionNew);
        this.progressPercentText = findViewById(R.id.VideoProgress);
        this.progressBar = findViewById(R.id.pb);
        this.beforeConvertLayout = findViewById(R.id.ll_beforeconvert);
        this.afterConvertLayout  = findViewById(R.id.ll_afterconvert);
        this.shareButton = findViewById(R.id.tv_share);
        this.openWithButton = findViewById(R.id.tv_openwith);

        this.noFilesText = findViewById(R.id.no_file_msg1);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share does nothing until a broadcast has set currentFile.
                if (currentFile == null){
                    return;
                }

                File file =new File(currentFile.getFilePath());
                Uri fileUriForProvider;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    File mIncomingFile =new File(file.getPath());
                    fileUriForProvider = FileProvider.getUriForFile(ProcessingActivity.this,ProcessingActivity.this.getPackageName()+".provider", mIncomingFile);
                } else {
                    fileUriForProvider = Uri.parse("file://" + file.getPath());
                }
                Intent shareIntent2 = new Intent(Intent.ACTION_SEND);
                shareIntent2.setType("audio/*");
                shareIntent2.putExtra(Intent.EXTRA_STREAM, fileUriForProvider);
                startActivity(Intent.createChooser(shareIntent2, "Share this video"));


            }
        });

        this.openWithButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentFile == null){
                    return;
                }

                Uri fileUriForProvider;
                Intent openIn = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The read grant lets the chosen viewer app open the content URI without its
                    // own storage access.
                    openIn.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    File fileForProvider =new File(currentFile.getFilePath());
                    fileUriForProvider = FileProvider.getUriForFile(ProcessingActivity.this, ProcessingActivity.this.getPackageName()+".provider", fileForProvider);
                } else {
                    fileUriForProvider = Uri.parse("file://" + currentFile.getFilePath());
                }

                openIn.setDataAndType(fileUriForProvider, "audio/*");
                // Util.detectIntent is checked before startActivity, and a toast is shown when it
                // returns false.
                if (Util.detectIntent(ProcessingActivity.this,openIn)) {
                    startActivity(openIn);
                } else {
                    ToastUtil.getInstance(ProcessingActivity.this).showToast(getString(R.string.vw_no_video_play_app));
                }

            }
        });
        findViewById(R.id.stop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks for confirmation first; "No" only dismisses the dialog and leaves the
                // conversion running.
                new MaterialDialog.Builder(ProcessingActivity.this)
                        .title("Alert")
                        .content("Are you sure you want to stop converting.")
                        .positiveText("Yes")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // currentFile and its pid are set by a progress broadcast; before
                                // one has come, every ongoing conversion is cancelled.
                                if (currentFile == null || currentFile.getPid() == null) {
                                    FFmpeg.cancel();
                                } else {
                                    // The pid is parsed as a long FFmpeg execution id, so a
                                    // non-numeric pid makes Long.parseLong throw here.
                                    FFmpeg.cancel(Long.parseLong(currentFile.getPid()));
                                    // The database row is deleted with the id that loadFiles
                                    // stored on the entry.
                                    databaseHelper.deletePath(currentFile.getId());
                                }
                                finish();
                            }
                        })
                        .negativeText("No")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();

                            }
                        })
                        .show();

            }
        });

        findViewById(R.id.run_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen without cancelling anything.
                finish();
            }
        });
    }

    /**
     * Does nothing until the review request from onCreate has succeeded and stored reviewInfo; the
     * empty listeners ignore the outcome of the flow.
     */
    public final void launchReview() {
        ReviewInfo info = this.reviewInfo;
        if (info != null) {
            this.reviewManager.launchReviewFlow(this, info).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exc) {
                }
            });
        }
    }

    /**
     * "Try Again!" deletes the failed output file and drops its entry only if the delete succeeds;
     * it then cancels the conversion notification and closes the screen.
     */
    public final void showErrorDialog(String message, final String filePath, final int notificationId) {
        new MaterialDialog.Builder(this).title("Error").content(message).positiveText("Try Again!").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                // drop the failed output file and close the screen
                for (int i = 0; i < ProcessingActivity.this.fileInfos.size(); i++) {
                    if (ProcessingActivity.this.fileInfos.get(i).getFilePath().equals(filePath)) {
                        if (new File(filePath).delete()) {
                            ProcessingActivity.this.fileInfos.remove(i);
                        }
                        NotificationManagerCompat.from(ProcessingActivity.this).cancel(notificationId);
                        ProcessingActivity.this.finish();
                    }
                }
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                materialDialog.dismiss();
            }
        }).show();
    }

    public final void showFileInfo(FileInfoModel convertingFileInfoModel) {
        // The shadow view is hidden on every redraw; onProgressChanged shows it again afterwards
        // when the list is not empty.
        findViewById(R.id.shadow_viewabout).setVisibility(View.GONE);
        this.titleText.setText(convertingFileInfoModel.getFileName());
        this.sizeText.setText(convertingFileInfoModel.getFileSize());
        // An unfinished entry shows the progress layout, and a finished one shows the layout with
        // the share and open buttons.
        if (!convertingFileInfoModel.isComplete()) {
            this.progressBar.setVisibility(View.VISIBLE);
            // The long values are cast to int because ProgressBar takes ints.
            this.progressBar.setMax((int) convertingFileInfoModel.getMax());
            this.progressBar.setProgress((int) convertingFileInfoModel.getProgress());
            // A zero progress or max skips the text update, which avoids dividing by zero; the
            // texts then keep whatever they showed before.
            if (!(convertingFileInfoModel.getProgress() == 0 || convertingFileInfoModel.getMax() == 0)) {
                // resolutionText shows the elapsed progress as a formatted duration.
                this.resolutionText.setText(CommonUtils.getFormatDuration(convertingFileInfoModel.getProgress()));
                // Integer maths on the whole values, so a max below 1000 still divides.
                // Example: progress 45000 and max 180000 give 4500000 / 180000 = 25%.
                int progress = (int) ((convertingFileInfoModel.getProgress() * 100) / convertingFileInfoModel.getMax());
                this.progressPercentText.setText(progress + "%");
            }
            this.beforeConvertLayout.setVisibility(View.VISIBLE);
            this.afterConvertLayout.setVisibility(View.GONE);
        } else {
            this.progressBar.setVisibility(View.GONE);
            this.beforeConvertLayout.setVisibility(View.GONE);
            this.afterConvertLayout.setVisibility(View.VISIBLE);
            this.progressPercentText.setText("");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before init looks up its views.
        setContentView(R.layout.activity_processing);
        this.adView = findViewById(R.id.adView);

        AppUtils.showBannerAd(adView,this);
        this.databaseHelper = new DatabaseHelper(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Processing Audio");
        this.reviewManager = ReviewManagerFactory.create(this);
        // The review flow is requested asynchronously; only a successful task stores its
        // ReviewInfo for a later launchReview.
        this.reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ProcessingActivity.storeReviewInfo(ProcessingActivity.this, task.getResult());
                }
            }
        });
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Please wait...");
        init();
        loadFiles();
        // When started with isStartProcessing true, the conversion settings are forwarded
        // unchanged to ServiceMain; duration falls back to -1.0 when the extra is absent.
        if (getIntent().getBooleanExtra("isStartProcessing", false)) {
            Intent intent = new Intent(getApplicationContext(), ServiceMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("inputPath", getIntent().getStringExtra("inputPath"));
            intent.putExtra("outputPath", getIntent().getStringExtra("outputPath"));
            intent.putExtra("cAudioBitrate", getIntent().getStringExtra("cAudioBitrate"));
            intent.putExtra("cAudioChannel", getIntent().getStringExtra("cAudioChannel"));
            intent.putExtra("cAudioCodec", getIntent().getStringExtra("cAudioCodec"));
            intent.putExtra("cAudioFrequency", getIntent().getStringExtra("cAudioFrequency"));
            intent.putExtra("duration", getIntent().getDoubleExtra("duration", -1.0d));
            startService(intent);
        }
    }

    @Override
    public void onDestroy() {
        // The banner ad is released before the activity is torn down.
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home arrow closes the screen; the item is still passed to the superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume. Broadcasts sent while paused are lost, so
        // after a resume the screen waits for the next broadcast.
        unregisterReceiver(this.progressReceiver);
        super.onPause();
    }

    /**
     * Called by ProgressReceiver with the extras of one broadcast. Entries are matched to
     * outputPath by exact file path.
     */
    public void onProgressChanged(long progress, long max, boolean isComplete, String outputPath, boolean isError, String msg, int nid, String pid) {
        // An error shows the dialog and returns before any entry is touched.
        if (isError) {
            showErrorDialog(msg, outputPath, nid);
            return;
        }
        boolean matched = false;
        // Every entry with the exact output path is updated, and the last match becomes
        // currentFile.
        for (int index = 0; index < this.fileInfos.size(); index++) {
            if (this.fileInfos.get(index).getFilePath().equals(outputPath)) {
                this.fileInfos.get(index).setFileSize(CommonUtils.getFileSize(outputPath));
                this.fileInfos.get(index).setDuration(CommonUtils.getFormatDuration(progress));
                if (isError) {
                    showErrorDialog(msg, outputPath, nid);
                    return;
                }
                // A finished entry keeps its earlier max and progress. It switches to the result
                // layout, its notification is cancelled and the review prompt is tried.
                if (isComplete) {
                    this.fileInfos.get(index).setComplete(true);
                    NotificationManagerCompat.from(this).cancel(nid);
                    this.fileInfos.get(index).setPid(pid);
                    this.currentFile = this.fileInfos.get(index);
                    showFileInfo(this.currentFile);
                    launchReview();
                } else {
                    this.fileInfos.get(index).setMax(max);
                    this.fileInfos.get(index).setProgress(progress);
                    this.fileInfos.get(index).setComplete(false);
                    this.fileInfos.get(index).setPid(pid);
                    this.currentFile = this.fileInfos.get(index);
                    showFileInfo(this.currentFile);
                }
                matched = true;
            }
        }
        // This runs after showFileInfo, so with a non-empty list the shadow view ends up visible.
        if (this.fileInfos.size() == 0) {
            this.noFilesText.setText("No Preview Available");
            this.noFilesText.setVisibility(View.VISIBLE);
        } else {
            this.noFilesText.setVisibility(View.INVISIBLE);
            findViewById(R.id.shadow_viewabout).setVisibility(View.VISIBLE);
        }
        // An unknown path means the list is stale, so it is reloaded from the database; this
        // broadcast is not applied again, so the new entry fills in with the next one.
        if (!matched) {
            loadFiles();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts.
        ContextCompat.registerReceiver(this, this.progressReceiver, new IntentFilter("com.intent.service.convert.audio"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reads the broadcast extras with defaults: 0 for the numbers, false for the flags and null
     * for absent strings, so nid becomes 0 when missing.
     */
    public class ProgressReceiver extends BroadcastReceiver {
        public ProgressReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String outputPath = intent.getStringExtra("outputPath");
            long progress = intent.getLongExtra("progress", 0);
            long max = intent.getLongExtra("max", 0);
            if (ProcessingActivity.isProcessing) {
                return;
            }
            ProcessingActivity.this.onProgressChanged(progress, max, intent.getBooleanExtra("isComplete", false), outputPath, intent.getBooleanExtra("isError", false), intent.getStringExtra("msg"), intent.getIntExtra("nid", 0), intent.getStringExtra("pid"));
        }
    }
}
