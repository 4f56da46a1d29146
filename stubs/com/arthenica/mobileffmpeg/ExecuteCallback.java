// Stand-in for mobile-ffmpeg (its native libraries can't load on the JVM).
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
