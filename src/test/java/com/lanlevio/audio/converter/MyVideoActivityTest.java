/*
 * Checks the list of converted files. It covers building the list from done records whose files
 * still exist, the empty message, opening a row in the player, deleting after a confirmation, and
 * sharing through the file provider. Each test records files with DatabaseHelper.STATUS_DONE,
 * opens the screen and waits for its progress dialog to close, which marks the end of the
 * background load. Rows are reached by laying out the list by hand. The delete test wraps the
 * adapter's click listener to see which position gets reported.
 */
package com.lanlevio.audio.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlevio.audio.converter.activity.MyVideoActivity;
import com.lanlevio.audio.converter.activity.ProcessingActivity;
import com.lanlevio.audio.converter.activity.VideoDetailActivity;
import com.lanlevio.audio.converter.db.DatabaseHelper;
import com.lanlevio.audio.converter.myadapter.ProcessingAdapter;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This helper writes to the same database the activity reads, so records inserted here appear
     * in its list.
     */
    private final DatabaseHelper db = new DatabaseHelper(app);
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Audio Converter");

    /** A converted file: written to the app folder and recorded as done. */
    private File converted(String name) throws Exception {
        File file = TestUtil.writeWav(new File(folder, name), 1);
        db.insertPath(file.getPath(), DatabaseHelper.STATUS_DONE);
        return file;
    }

    private MyVideoActivity open() throws Exception {
        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        // The load runs off the main thread. Waiting until the progress dialog closes ensures the
        // adapter holds the loaded rows.
        TestUtil.waitFor(() -> !activity.progressDialog.isShowing());
        return activity;
    }

    private static View row(MyVideoActivity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.rv_video);
        // Measuring and laying out the list at 480×800 makes it create and bind its row views,
        // since nothing else lays it out in the test. The first child is then the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0).findViewById(id);
    }

    @Test
    public void listsConvertedFilesThatStillExist() throws Exception {
        converted("song.wav");
        // A done record whose file was never written must be left out of the list.
        db.insertPath(new File(folder, "gone.mp3").getPath(), DatabaseHelper.STATUS_DONE);
        MyVideoActivity activity = open();
        // A reload: until the worker's rows are handed over on the UI thread, the adapter sees none.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        activity.loadVideos();
        // Joins each thread that did not exist before the reload, which includes the load worker.
        // Its work is then complete, but its hand-off still waits in the main looper's queue.
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(worker)) {
                worker.join(20000);
            }
        }
        assertEquals(0, activity.adapter.getItemCount());
        // The idling inside waitFor delivers the queued rows to the adapter.
        TestUtil.waitFor(() -> !activity.progressDialog.isShowing());
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("song.wav", ((TextView) row(activity, R.id.VideoTitleNew)).getText().toString());
        // A one-second file is 44 header bytes plus 16,000 data bytes, 16,044 in all. Divided by
        // 1024 that is about 15.67, shown as 15.7 KB.
        assertEquals("15.7 KB", ((TextView) row(activity, R.id.VideoSizeNew)).getText().toString());
        assertEquals(View.GONE, row(activity, R.id.pb).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_video).getVisibility());
    }

    @Test
    public void withNoFilesTheMessageShows() throws Exception {
        MyVideoActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_file_msg1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_video).getVisibility());
    }

    @Test
    public void tappingARowPlaysTheFile() throws Exception {
        File file = converted("song.wav");
        // Robolectric's media player and metadata retriever know nothing about real files, so a
        // one-second duration is registered for this path before the screen opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        MyVideoActivity activity = open();
        ((View) row(activity, R.id.VideoTitleNew).getParent().getParent()).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row hands the file path to the player under the key path.
        assertEquals(file.getPath(), detail.getStringExtra("path"));

        VideoDetailActivity player = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
        assertEquals("song.wav", ((TextView) player.findViewById(R.id.tv_name)).getText().toString());
        // A duration of 1000 ms is shown as 00:01. The player starts playing on open, and the play
        // button pauses it.
        assertEquals("00:01", ((TextView) player.findViewById(R.id.tv_duration)).getText().toString());
        assertTrue(player.mediaPlayer.isPlaying());
        player.findViewById(R.id.btn_play).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        shadowOf(player).clickMenuItem(android.R.id.home);
        assertTrue(player.isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesFileRowAndRecord() throws Exception {
        File file = converted("song.wav");
        MyVideoActivity activity = open();
        row(activity, R.id.ic_delete).performClick();
        // ProcessingActivity.isProcessing is set while the delete question is open. The negative
        // answer clears it and leaves the file, its record and its row in place.
        assertTrue(ProcessingActivity.isProcessing);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this video?", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(ProcessingActivity.isProcessing);
        assertTrue(file.exists());
        assertEquals(1, activity.adapter.getItemCount());

        // The adapter's current listener is kept and wrapped, so the real delete still runs while
        // the reported position is recorded. -2 can't be a position, so an unchanged value shows
        // the callback never ran.
        ProcessingAdapter.MyClick shown = ProcessingAdapter.getClickListener();
        int[] told = {-2};
        activity.adapter.mySet(new ProcessingAdapter.MyClick() {
            @Override
            public void myOnClick(int position, View view) {
            }

            @Override
            public void myOnDelete(int position, View view) {
                told[0] = position;
                shown.myOnDelete(position, view);
            }
        });
        row(activity, R.id.ic_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, told[0]);
        assertFalse(ProcessingActivity.isProcessing);
        assertFalse(file.exists());
        assertEquals(0, db.getAllPaths(DatabaseHelper.STATUS_DONE).size());
        assertEquals(0, activity.adapter.getItemCount());
        assertEquals("File Deleted!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_file_msg1).getVisibility());
    }

    @Test
    public void shareOffersTheFileThroughTheProvider() throws Exception {
        converted("song.wav");
        MyVideoActivity activity = open();
        // Provider roots cached by an earlier test point at another storage folder, so they are
        // dropped before sharing.
        TestUtil.forgetFileProviderRoots();
        row(activity, R.id.ic_share).performClick();
        // Sharing starts a chooser around an ACTION_SEND intent. Its stream is the file's content
        // URI, with the space in the folder name escaped as %20.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content://com.lanlevio.audio.converter.provider/external/Audio%20Converter/song.wav",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
