package com.arthenica.ffmpegkit;

/**
 * Stand-in for ffmpeg-kit's StatisticsCallback (not served by any registry here).
 */
public interface StatisticsCallback {
    void apply(Statistics statistics);
}
