package com.arthenica.ffmpegkit;

/**
 * Stand-in for ffmpeg-kit's Statistics (not served by any registry here): the progress of a run.
 */
public class Statistics {
    private final double time;

    public Statistics(double time) {
        this.time = time;
    }

    /** The length of the output written so far, in milliseconds. */
    public double getTime() {
        return time;
    }
}
