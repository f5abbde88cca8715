package com.arthenica.ffmpegkit;

/**
 * Stand-in for ffmpeg-kit's FFmpegKitConfig (not served by any registry here): holds the global
 * log and statistics callbacks that {@link FFmpegKit} calls while ffmpeg runs.
 */
public final class FFmpegKitConfig {
    static volatile LogCallback logCallback;
    static volatile StatisticsCallback statisticsCallback;

    private FFmpegKitConfig() {
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }
}
