package com.arthenica.ffmpegkit;

/**
 * Stand-in for ffmpeg-kit's FFmpegSessionCompleteCallback (not served by any registry here).
 */
public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
