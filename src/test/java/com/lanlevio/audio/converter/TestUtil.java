/*
 * Gives the tests three helpers: a wait that pumps the main looper so results posted by worker
 * threads get delivered, a reset of the file provider's static root cache, and a writer for a
 * short PCM WAV file used as converted audio. None of them keep state of their own.
 */
package com.lanlevio.audio.converter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Waiting for work of other threads, and audio input for the conversions. */
public final class TestUtil {

    /** Runs the main looper until the condition holds, for 20 s at the most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, because the workers run in real time, not in looper
        // time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round sleeps 20 ms so the workers make progress, then runs everything they
            // posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking once more after the loop tells a late success apart from a timeout.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * FileProvider keeps the roots it found in a static cache, while each test has its own
     * external storage folder: forget them before a test shares a file.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // The private field is looked up by name and read with a null receiver because it is
        // static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A mono 16-bit 8 kHz WAV file of a 440 Hz tone. */
    public static File writeWav(File file, int seconds) throws IOException {
        file.getParentFile().mkdirs();
        // The file holds 8000 samples a second at two bytes each, so one second gives 16,000 data
        // bytes.
        int samples = 8000 * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // DataOutputStream writes big-endian, so every number below is byte-reversed into the
            // little-endian order WAV uses.
            out.writeBytes("RIFF");
            // The RIFF size counts everything after this field: 36 header bytes plus the data,
            // 16,036 for one second.
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Format 1 is PCM, followed by a channel count of one.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            // The byte rate is 8000 samples × 2 bytes = 16,000, and each block holds one 2-byte
            // sample.
            out.writeInt(Integer.reverseBytes(16000));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            byte[] data = new byte[samples * 2];
            for (int i = 0; i < samples; i++) {
                // An amplitude of 8000 keeps the tone well inside the 16-bit range of ±32,767.
                short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
                // The low byte goes first, matching the little-endian order of the header.
                data[2 * i] = (byte) sample;
                data[2 * i + 1] = (byte) (sample >> 8);
            }
            out.write(data);
        }
        return file;
    }
}
