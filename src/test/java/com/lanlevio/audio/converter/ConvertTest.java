/*
 * Runs the app's conversion flow under Robolectric with real FFmpeg runs: picking a file, handing
 * the job through MainActivity to ProcessingActivity, then starting ServiceMain by hand and
 * checking the output file, the database rows and the processing screen. startProcessing builds
 * the screen and then the service, and each test waits on conditions the FFmpeg callbacks bring
 * about. Most tests reset ProcessingActivity's static isProcessing first, since a static field can
 * keep a value set by an earlier test.
 */
package com.lanlevio.audio.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlevio.audio.converter.activity.MainActivity;
import com.lanlevio.audio.converter.activity.ProcessingActivity;
import com.lanlevio.audio.converter.audiopicker.activity.FolderActivity;
import com.lanlevio.audio.converter.db.DatabaseHelper;
import com.lanlevio.audio.converter.service.ServiceMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Must match the app_name folder FolderActivity.convert writes into, as the asserted output
     * paths show.
     */
    private final File appFolder = new File(Environment.getExternalStorageDirectory(), "Audio Converter");
    /**
     * Opens the same audio_converter.db the service writes, so the tests read its rows directly.
     */
    private final DatabaseHelper db = new DatabaseHelper(app);
    /**
     * Set by startProcessing so tests can check whether ServiceMain stopped itself.
     */
    private ServiceController<ServiceMain> service;

    /**
     * Reads the first bytes of a file to check its format signature, e.g. "fLaC" for FLAC or "ID3"
     * for an MP3 with a tag.
     */
    private static byte[] head(File file, int length) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return in.readNBytes(length);
        }
    }

    private static String text(ProcessingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** ProcessingActivity as MainActivity hands it a job, and ServiceMain as it starts it. */
    private ProcessingActivity startProcessing(Intent job) {
        job.setClass(app, ProcessingActivity.class);
        ProcessingActivity activity = Robolectric.buildActivity(ProcessingActivity.class, job).setup().get();
        // ProcessingActivity is expected to start ServiceMain; Robolectric only records the start,
        // so the service is built from that intent and its onStartCommand run here.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ServiceMain.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(ServiceMain.class, start).create().startCommand(0, 1);
        // Runs what is queued on the main looper, such as delivering the first progress broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent job(File input, String codec, String output) {
        // Makes the output folder before FFmpeg writes to it.
        appFolder.mkdirs();
        // duration goes as a double because ServiceMain reads it with getDoubleExtra; 300000d is
        // 300 s in ms.
        return new Intent().putExtra("isStartProcessing", true)
                .putExtra("inputPath", input.getPath()).putExtra("outputPath", new File(appFolder, output).getPath())
                .putExtra("cAudioBitrate", "320k").putExtra("cAudioChannel", "2").putExtra("cAudioCodec", codec)
                .putExtra("cAudioFrequency", "48000").putExtra("duration", 300000d);
    }

    @Test
    public void pickAndConvertWritesARealFile() throws Exception {
        File external = Environment.getExternalStorageDirectory();
        // Two audio folders and a text file; the text file must not be listed.
        TestUtil.writeWav(new File(external, "Music/tone.wav"), 2);
        TestUtil.writeWav(new File(external, "Download/other.wav"), 1);
        new FileWriter(new File(external, "Download/notes.txt")).close();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's convert button opens the picker, whose intent is taken from the recorded
        // starts.
        home.findViewById(R.id.shadow_viewconvert).performClick();

        FolderActivity picker = Robolectric.buildActivity(FolderActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = picker.findViewById(R.id.lv_folder);
        // Folders sort by path, so Download comes before Music, each with one audio file.
        assertEquals("Download (1)", list.getAdapter().getItem(0));
        assertEquals("Music (1)", list.getAdapter().getItem(1));
        // Position 1 opens Music; its first row is tone.wav followed by its size.
        list.performItemClick(null, 1, 1);
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("tone.wav"));
        // With no MaxNumber extra one tap is enough to open the settings dialog.
        list.performItemClick(null, 0, 0);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) settings.findViewById(R.id.sp_format)).setSelection(4);
        // Format position 4 must map to codec "flac" and extension flac, as asserted below.
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());

        Intent handed = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), handed.getComponent().getClassName());
        assertEquals("flac", handed.getStringExtra("cAudioCodec"));
        File output = new File(appFolder, "tone.flac");
        assertEquals(output.getPath(), handed.getStringExtra("outputPath"));
        // MainActivity, built with the handed intent, starts the processing job, read back as the
        // next started activity.
        Robolectric.buildActivity(MainActivity.class, handed).setup();
        Intent job = shadowOf(app).getNextStartedActivity();
        startProcessing(job);
        // The row turns done only when FFmpeg returns success, so the file is complete before its
        // header is read.
        TestUtil.waitFor(() -> db.getAllPaths(DatabaseHelper.STATUS_DONE).size() == 1);
        assertArrayEquals("fLaC".getBytes(), head(output, 4));
    }

    @Test
    public void processingScreenShowsProgressThenTheFinishedFile() throws Exception {
        ProcessingActivity.isProcessing = false;
        ProcessingActivity empty = Robolectric.buildActivity(ProcessingActivity.class).setup().get();
        assertEquals("No Preview Available", text(empty, R.id.no_file_msg1));

        File input = TestUtil.writeWav(new File(Environment.getExternalStorageDirectory(), "Music/long.wav"), 300);
        // Robolectric's retriever reads no real files, so the duration is registered for the input
        // path.
        ShadowMediaMetadataRetriever.addMetadata(input.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "300000");
        ProcessingActivity activity = startProcessing(job(input, "libmp3lame", "long.mp3"));
        // The first broadcast only reloads the list; the next one shows the file.
        TestUtil.waitFor(() -> text(activity, R.id.VideoTitleNew).equals("long.mp3"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb).getVisibility());
        TestUtil.waitFor(() -> text(activity, R.id.VideoProgress).endsWith("%"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_beforeconvert).getVisibility());
        // Size text comes from CommonUtils.getFileSize; the pattern allows B, KB or MB while the
        // output grows.
        assertTrue(text(activity, R.id.VideoSizeNew).matches("[\\d.]+ (B|KB|MB)"));

        // Waits for the finished state, which follows the isComplete broadcast sent on success.
        TestUtil.waitFor(() -> activity.findViewById(R.id.ll_afterconvert).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
        assertNotNull(activity.reviewInfo);
        // libmp3lame output begins with an ID3 tag.
        assertArrayEquals("ID3".getBytes(), head(new File(appFolder, "long.mp3"), 3));

        TestUtil.forgetFileProviderRoots();
        activity.findViewById(R.id.tv_share).performClick();
        // Share starts a chooser, so the share intent itself is read from EXTRA_INTENT; its stream
        // is a content URI for the output under external storage.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.lanlevio.audio.converter.provider/external/Audio%20Converter/long.mp3",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        activity.findViewById(R.id.tv_openwith).performClick();
        // With no app that views audio, Open with shows a toast instead of starting anything.
        assertEquals(app.getString(R.string.vw_no_video_play_app), ShadowToast.getTextOfLatestToast());
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("audio/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, filter);
        activity.findViewById(R.id.tv_openwith).performClick();
        Uri opened = shadowOf(activity).getNextStartedActivity().getData();
        // Open with must use the same content URI as share.
        assertEquals(share.getParcelableExtra(Intent.EXTRA_STREAM), opened);
    }

    @Test
    public void stopAsksAndYesCancelsTheConversion() throws Exception {
        ProcessingActivity.isProcessing = false;
        File input = TestUtil.writeWav(new File(Environment.getExternalStorageDirectory(), "Music/long.wav"), 300);
        ProcessingActivity activity = startProcessing(job(input, "libmp3lame", "long.mp3"));
        // Stopping is tried here once a file is shown; the next test tries it before.
        TestUtil.waitFor(() -> activity.currentFile != null);
        activity.findViewById(R.id.stop_button).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(1, db.getAllPaths(DatabaseHelper.STATUS_CONVERTING).size());

        activity.findViewById(R.id.stop_button).performClick();
        ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        // The row is gone as soon as yes is pressed, before the service has stopped.
        assertEquals(0, db.getAllPaths(DatabaseHelper.STATUS_CONVERTING).size());
        long stoppedAt = System.currentTimeMillis();
        TestUtil.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // A cancelled FFmpeg run ends quickly; had the conversion run on, stopSelf would come only
        // after the long input was fully converted.
        assertTrue("ffmpeg ran on", System.currentTimeMillis() - stoppedAt < 1500);
        assertEquals(0, db.getAllPaths(DatabaseHelper.STATUS_DONE).size());
        // A cancel sends no completion, so no recorded broadcast may carry isComplete true.
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getBooleanExtra("isComplete", false)));
    }

    @Test
    public void stopBeforeAnyProgressStillCancels() throws Exception {
        ProcessingActivity.isProcessing = false;
        File input = TestUtil.writeWav(new File(Environment.getExternalStorageDirectory(), "Music/long.wav"), 300);
        ProcessingActivity activity = startProcessing(job(input, "libmp3lame", "long.mp3"));
        // No progress has reached the screen yet, so stop must work without a current file.
        assertNull(activity.currentFile);
        activity.findViewById(R.id.stop_button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        long stoppedAt = System.currentTimeMillis();
        TestUtil.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue("ffmpeg ran on", System.currentTimeMillis() - stoppedAt < 1500);
        // The cancelled job leaves no row of either status.
        assertEquals(0, db.getAllPaths(DatabaseHelper.STATUS_CONVERTING).size() + db.getAllPaths(DatabaseHelper.STATUS_DONE).size());
    }

    @Test
    public void aClipShorterThanASecondShowsItsPercent() throws Exception {
        ProcessingActivity.isProcessing = false;
        File output = TestUtil.writeWav(new File(appFolder, "short.wav"), 1);
        // The row and the broadcast are made by hand, with no service, to drive only the screen's
        // progress text.
        db.insertPath(output.getPath(), DatabaseHelper.STATUS_CONVERTING);
        ProcessingActivity activity = Robolectric.buildActivity(ProcessingActivity.class).setup().get();
        app.sendBroadcast(new Intent(ServiceMain.ACTION_PROGRESS).setPackage(app.getPackageName())
                .putExtra("outputPath", output.getPath()).putExtra("progress", 250L).putExtra("max", 500L).putExtra("pid", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        // 250 of 500 ms is 50%, though the clip's max is under one second.
        assertEquals("50%", text(activity, R.id.VideoProgress));
    }

    @Test
    public void failingConversionShowsTheErrorDialog() throws Exception {
        ProcessingActivity.isProcessing = false;
        File input = new File(Environment.getExternalStorageDirectory(), "Music/broken.mp3");
        input.getParentFile().mkdirs();
        // Text under an .mp3 name makes FFmpeg fail with a return code other than cancel, so
        // ServiceMain sends isError.
        try (FileWriter writer = new FileWriter(input)) {
            writer.write("not audio at all");
        }
        ProcessingActivity activity = startProcessing(job(input, "libmp3lame", "broken.mp3"));
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error", error.getTitleView().getText().toString());
        // The failed job's row is already deleted when the dialog shows.
        assertEquals(0, db.getAllPaths(DatabaseHelper.STATUS_CONVERTING).size());
        // Creates a file at the output path so the test can check that OK deletes it.
        new FileWriter(new File(appFolder, "broken.mp3")).close();
        error.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(appFolder, "broken.mp3").exists());
        assertTrue(activity.isFinishing());
    }
}
