package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's StatisticsCallback (not served by any registry here).
 */
public interface StatisticsCallback {
    void apply(Statistics statistics);
}
