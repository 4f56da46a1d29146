// Stand-in for mobile-ffmpeg (its native libraries can't load on the JVM).
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
