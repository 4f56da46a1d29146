// Stand-in for mobile-ffmpeg (its native libraries can't load on the JVM): the progress of one
// execution, as the time of media converted so far in milliseconds.
package com.arthenica.mobileffmpeg;

public class Statistics {

    private final long executionId;
    /**
     * The library's Statistics also report frames, size, bitrate and speed.
     */
    private final int time;

    public Statistics(long executionId, int time) {
        this.executionId = executionId;
        this.time = time;
    }

    public long getExecutionId() {
        return executionId;
    }

    public int getTime() {
        return time;
    }
}
