/*
 * Reads a media file's duration and size and turns both into display text.
 */
package com.lanlevio.audio.converter;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Locale;

public class CommonUtils {

    /** The media file's duration in ms, or 0 when it can't be read. */
    public static long getVideoDurationFileInfo(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Wrapped so that a failure while freeing the retriever can't replace the result
                // already chosen.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The file's size in B, KB, MB or GB with one decimal, e.g. "1.2 MB". */
    public static String getFileSize(String path) {
        double size = new File(path).length();
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 per step and stops at GB, e.g. 1,258,291 bytes gives 1228.8 KB, then 1.2
        // MB; a missing file has length 0 and gives "0 B".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + " B" : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /** "mm:ss", or "h:mm:ss" from one hour up. */
    public static String getFormatDuration(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // e.g. 3,725,000 ms is 3725 s: 1 hour, 2 minutes, 5 seconds, so "1:02:05"; under an
            // hour the minutes are not wrapped, so 3,599,000 ms gives "59:59".
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
