package com.arthenica.ffmpegkit;

/**
 * Stand-in for ffmpeg-kit's FFmpegSession (not served by any registry here): one run of ffmpeg.
 */
public class FFmpegSession {
    volatile ReturnCode returnCode;

    FFmpegSession() {
    }

    /** ffmpeg's exit code, or null while it runs. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }
}
