// Stand-in for mobile-ffmpeg (its native libraries can't load on the JVM): each execution runs
// Debian's ffmpeg program as a process with the given arguments, reads its -progress output
// into statistics, and hands the return code to the callback; cancel ends the process, or,
// without an id, every ongoing execution.
// Callbacks are delivered on the main thread.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    private static final AtomicLong lastExecutionId = new AtomicLong(3000);
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();
    private static final Set<Long> cancelled = ConcurrentHashMap.newKeySet();
    private static final Set<Long> ongoing = ConcurrentHashMap.newKeySet();

    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long executionId = lastExecutionId.incrementAndGet();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ongoing.add(executionId);
        new Thread(() -> {
            int returnCode;
            try {
                // The library runs ffmpeg inside the app through its native library. Here each
                // execution is a separate ffmpeg process, and these options come before the
                // caller's arguments so that progress can be read from standard output.
                List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-nostats", "-progress", "pipe:1"));
                command.addAll(Arrays.asList(arguments));
                Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                running.put(executionId, process);
                if (cancelled.contains(executionId)) {
                    process.destroy();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                long timeUs = 0;
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.matches("out_time_us=\\d+")) {
                        timeUs = Long.parseLong(line.substring("out_time_us=".length()));
                    } else if (line.startsWith("progress=") && Config.statisticsCallback != null) {
                        final Statistics statistics = new Statistics(executionId, (int) (timeUs / 1000));
                        mainHandler.post(() -> Config.statisticsCallback.apply(statistics));
                    }
                }
                returnCode = process.waitFor();
            } catch (Exception e) {
                returnCode = 1;
            }
            running.remove(executionId);
            ongoing.remove(executionId);
            final int finalCode = cancelled.remove(executionId) ? Config.RETURN_CODE_CANCEL : returnCode;
            mainHandler.post(() -> callback.apply(executionId, finalCode));
        }).start();
        return executionId;
    }

    public static void cancel() {
        for (long executionId : ongoing) {
            cancel(executionId);
        }
    }

    public static void cancel(long executionId) {
        cancelled.add(executionId);
        Process process = running.get(executionId);
        if (process != null) {
            process.destroy();
        }
    }
}
