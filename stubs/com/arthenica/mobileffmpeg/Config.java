package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's Config (not served by any registry here): holds the global log and
 * statistics callbacks that {@link FFmpeg} calls while ffmpeg runs.
 */
public final class Config {
    static volatile LogCallback logCallback;
    static volatile StatisticsCallback statisticsCallback;

    private Config() {
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }
}
