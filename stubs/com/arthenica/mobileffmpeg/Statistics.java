package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's Statistics (not served by any registry here): the progress of a
 * run.
 */
public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    /** The length of the output written so far, in milliseconds. */
    public int getTime() {
        return time;
    }
}
