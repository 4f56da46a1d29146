/*
 * Each start adds a converting row to DatabaseHelper, posts an ongoing notification and launches
 * an FFmpeg command without blocking. The conversions map joins FFmpeg execution ids to job state:
 * the statistics callback set in onCreate looks jobs up by id to send progress, and the completion
 * callback removes the job, updates or deletes its row, cancels its notification and stops the
 * service once no job is left.
 */
package com.lanlevio.audio.converter.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.lanlevio.audio.converter.R;
import com.lanlevio.audio.converter.db.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs one conversion per start through FFmpeg and reports it to ProcessingActivity with
 * "com.intent.service.convert.audio" broadcasts within the app.
 */
public class ServiceMain extends Service {

    public static final String ACTION_PROGRESS = "com.intent.service.convert.audio";
    private static final String CHANNEL_ID = "conversion";

    /** The running conversions by execution id. */
    private final Map<Long, Conversion> conversions = new HashMap<>();
    private DatabaseHelper databaseHelper;
    private NotificationManager notificationManager;
    /**
     * Each job gets the next id above this for its notification, starting at 101.
     */
    private int lastNid = 100;

    private static class Conversion {
        String outputPath;
        long rowId;
        /**
         * Expected length in ms, sent as max with every broadcast; -1 when the start intent has no
         * "duration" double.
         */
        long max;
        int nid;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        databaseHelper = new DatabaseHelper(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Conversion", NotificationManager.IMPORTANCE_LOW));
        }
        Config.enableStatisticsCallback(statistics -> {
            // Statistics come for every running execution; ids with no job here, such as one
            // already finished, are ignored.
            Conversion conversion = conversions.get(statistics.getExecutionId());
            if (conversion != null) {
                send(broadcast(conversion, statistics.getExecutionId(), statistics.getTime()));
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Conversion conversion = new Conversion();
        conversion.outputPath = intent.getStringExtra("outputPath");
        // The extra is read as a double, so a duration sent as a long is not found and max becomes
        // -1.
        conversion.max = (long) intent.getDoubleExtra("duration", -1);
        conversion.nid = ++lastNid;
        conversion.rowId = databaseHelper.insertPath(conversion.outputPath, DatabaseHelper.STATUS_CONVERTING);
        notificationManager.notify(conversion.nid, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Converting audio")
                .setContentText(conversion.outputPath)
                .setOngoing(true)
                .build());

        // -y overwrites an existing output, -vn drops any video stream, and -c:a, -b:a, -ac and
        // -ar set audio codec, bitrate, channel count and sample rate from the job's extras.
        String[] command = {"-y", "-i", intent.getStringExtra("inputPath"), "-vn",
                "-c:a", intent.getStringExtra("cAudioCodec"),
                "-b:a", intent.getStringExtra("cAudioBitrate"),
                "-ac", intent.getStringExtra("cAudioChannel"),
                "-ar", intent.getStringExtra("cAudioFrequency"),
                conversion.outputPath};
        long executionId = FFmpeg.executeAsync(command, (id, returnCode) -> {
            // Removing the job first lets the isEmpty check below see whether any other conversion
            // is still running.
            conversions.remove(id);
            notificationManager.cancel(conversion.nid);
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                databaseHelper.updateStatus(conversion.rowId, DatabaseHelper.STATUS_DONE);
                send(broadcast(conversion, id, conversion.max).putExtra("isComplete", true));
            } else {
                // A failed or cancelled job loses its row; a cancel sends nothing, while any other
                // return code sends isError with the code in msg.
                databaseHelper.deletePath(String.valueOf(conversion.rowId));
                if (returnCode != Config.RETURN_CODE_CANCEL) {
                    send(broadcast(conversion, id, 0).putExtra("isError", true)
                            .putExtra("msg", "Conversion failed (ffmpeg return code " + returnCode + ")."));
                }
            }
            if (conversions.isEmpty()) {
                stopSelf();
            }
        });
        conversions.put(executionId, conversion);
        // This first broadcast, with progress 0, tells listeners a job exists before FFmpeg
        // reports any statistics.
        send(broadcast(conversion, executionId, 0));
        // If the system kills the service it is not restarted, so onStartCommand never sees a null
        // intent.
        return START_NOT_STICKY;
    }

    private Intent broadcast(Conversion conversion, long executionId, long progress) {
        return new Intent(ACTION_PROGRESS)
                .putExtra("outputPath", conversion.outputPath)
                .putExtra("progress", progress)
                .putExtra("max", conversion.max)
                .putExtra("nid", conversion.nid)
                .putExtra("pid", String.valueOf(executionId))
                .putExtra("isComplete", false);
    }

    private void send(Intent intent) {
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
