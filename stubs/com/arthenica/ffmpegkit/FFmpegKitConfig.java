package com.arthenica.ffmpegkit;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for ffmpeg-kit's FFmpegKitConfig (not served by any registry here): holds the global
 * log and statistics callbacks that {@link FFmpegKit} calls while ffmpeg runs, and makes the named
 * pipes a command can read its input from.
 */
public final class FFmpegKitConfig {
    static volatile LogCallback logCallback;
    static volatile StatisticsCallback statisticsCallback;
    private static final AtomicInteger PIPES = new AtomicInteger();

    private FFmpegKitConfig() {
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /** A new named pipe in the app's cache folder (made with mkfifo), or null if none could be made. */
    public static String registerNewFFmpegPipe(Context context) {
        File pipe = new File(context.getCacheDir(), "mf_pipe_" + PIPES.incrementAndGet());
        pipe.delete();
        try {
            if (new ProcessBuilder("mkfifo", pipe.getAbsolutePath()).start().waitFor() != 0) {
                return null;
            }
        } catch (IOException | InterruptedException e) {
            return null;
        }
        return pipe.getAbsolutePath();
    }

    public static void closeFFmpegPipe(String pipePath) {
        new File(pipePath).delete();
    }
}
