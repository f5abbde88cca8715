package com.arthenica.ffmpegkit;

/**
 * Stand-in for ffmpeg-kit's LogCallback (not served by any registry here).
 */
public interface LogCallback {
    void apply(Log log);
}
