/*
 * Builds a list screen from database rows and lets the user open or delete entries. onCreate
 * creates the progress dialog before init, because init ends by calling loadVideos, which shows
 * that dialog. init wires the RecyclerView to a ProcessingAdapter holding the same videoInfos
 * list, so loadVideos can fill that list and notify the adapter. Taps go through the full-screen
 * ad flow to VideoDetailActivity, and delete callbacks only switch between the list and the empty
 * message.
 */
package com.lanlevio.audio.converter.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.audio.converter.AppUtils;
import com.lanlevio.audio.converter.CommonUtils;
import com.lanlevio.audio.converter.R;
import com.lanlevio.audio.converter.db.DatabaseHelper;
import com.lanlevio.audio.converter.db.dbModel;
import com.lanlevio.audio.converter.myadapter.ProcessingAdapter;
import com.lanlevio.audio.converter.view.FileInfoModel;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files recorded in DatabaseHelper as STATUS_DONE. Only entries whose file still exists
 * on disk are shown.
 */
public class MyVideoActivity extends AppCompatActivity {

    public DatabaseHelper databaseHelper;
    public RecyclerView recyclerView;
    public ProcessingAdapter adapter;
    public List<FileInfoModel> videoInfos;
    public List<File> files;
    public TextView noFileMessage;
    public ProgressDialog progressDialog;
    public LinearLayoutManager layoutManager;
    public static boolean isProcessing = false;
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvideo);
        adView = findViewById(R.id.adView);
        this.databaseHelper = new DatabaseHelper(this);
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Audio");
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Please wait...");
        init();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Dismissed here so the dialog's window does not outlive the activity when it is closed
        // while loading.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Both lists are cleared on the calling thread. A worker thread reads the rows, and they are
     * added to videoInfos, the adapter is notified and the progress dialog is dismissed only back
     * on the UI thread. The dialog is shown before the thread starts, so the dismiss always
     * follows the show.
     */
    public final void loadVideos() {
        files.clear();
        videoInfos.clear();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Results are collected into a local list first, so videoInfos, which the adapter
                // reads, is only changed on the UI thread.
                final List<FileInfoModel> loaded = new ArrayList<>();
                List<dbModel> allpath = databaseHelper.getAllPaths(DatabaseHelper.STATUS_DONE);
                for (int i = 0; i < allpath.size(); i++) {
                    final dbModel mPath = allpath.get(i);
                    File file = new File(mPath.getPath());
                    // Rows whose file is gone from disk are skipped, not removed from the
                    // database.
                    if (file.exists()) {
                        FileInfoModel model = new FileInfoModel();
                        // Each model gets its duration from CommonUtils, plus size, name,
                        // last-modified time via setData, the row id as a string, type "VIDEO" and
                        // complete set to true.
                        long duration = CommonUtils.getVideoDurationFileInfo(MyVideoActivity.this, mPath.getPath());
                        model.setDuration(duration);
                        model.setFilePath(mPath.getPath());
                        model.setFileSize(CommonUtils.getFileSize(mPath.getPath()));
                        model.setFileName(file.getName());
                        model.setType("VIDEO");
                        model.setComplete(true);
                        model.setId(mPath.getId() + "");
                        model.setData(file.lastModified());
                        loaded.add(model);
                    }
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        videoInfos.addAll(loaded);
                        // An empty result hides the list and shows no_file_msg1. Otherwise the
                        // list shows and the banner ad is loaded, so an empty screen makes no
                        // banner call.
                        if (videoInfos.size() == 0) {
                            noFileMessage.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            noFileMessage.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            AppUtils.showBannerAd(adView, MyVideoActivity.this);
                        }
                        adapter.notifyDataSetChanged();
                        progressDialog.dismiss();
                    }
                });

            }
        });
        progressDialog.show();
        thread.start();
    }

    public final void init() {
        this.files = new ArrayList<>();
        this.videoInfos = new ArrayList<>();
        this.recyclerView = findViewById(R.id.rv_video);
        this.noFileMessage = findViewById(R.id.no_file_msg1);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The adapter is given videoInfos itself, which is why loadVideos can update the list in
        // place and call notifyDataSetChanged.
        this.adapter = new ProcessingAdapter(this, this.videoInfos);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.mySet(new ProcessingAdapter.MyClick() {
            @Override
            public void myOnClick(final int position, View view) {
                AppUtils.viewNowFullScreenAd(MyVideoActivity.this, new AppUtils.OnAdListner() {
                    @Override
                    public void onAdClose() {
                        Intent intent = new Intent(MyVideoActivity.this, VideoDetailActivity.class);
                        intent.putExtra("path", videoInfos.get(position).getFilePath());
                        startActivity(intent);
                        AppUtils.showFullScreenAd(MyVideoActivity.this);
                    }
                });

            }

            // Only recomputes the empty state from videoInfos.size(). With 0 entries it shows
            // no_file_msg1 and hides the list; with 1 or more it does the reverse.
            @Override
            public void myOnDelete(int position, View view) {
                if (videoInfos.size() == 0) {
                    noFileMessage.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noFileMessage.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        loadVideos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow closes the screen, and the item still goes on to super.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
