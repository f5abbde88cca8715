package com.arthenica.ffmpegkit;

import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for ffmpeg-kit's FFmpegKit (ffmpeg-kit is not served by any registry here): runs the
 * command with Debian's ffmpeg through {@link FFmpegRunner}. The log and statistics callbacks of
 * {@link FFmpegKitConfig} and the complete callback are called on the runner's thread.
 */
public final class FFmpegKit {
    private FFmpegKit() {
    }

    /** The command is split at spaces; parts in single or double quotes stay one argument. */
    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback) {
        return executeWithArgumentsAsync(FFmpegRunner.parseArguments(command), completeCallback);
    }

    /** Runs ffmpeg with these arguments, each passed as it is. */
    public static FFmpegSession executeWithArgumentsAsync(String[] arguments, FFmpegSessionCompleteCallback completeCallback) {
        FFmpegSession session = new FFmpegSession();
        FFmpegRunner.runAsync(arguments, new FFmpegRunner.Listener() {
            @Override
            public void onLog(String level, String message) {
                LogCallback callback = FFmpegKitConfig.logCallback;
                if (callback != null) {
                    callback.apply(new Log(Level.from(level), message));
                }
            }

            @Override
            public void onTime(long timeMs) {
                StatisticsCallback callback = FFmpegKitConfig.statisticsCallback;
                if (callback != null) {
                    callback.apply(new Statistics(timeMs));
                }
            }

            @Override
            public void onExit(int returnCode) {
                session.returnCode = new ReturnCode(returnCode);
                completeCallback.apply(session);
            }
        });
        return session;
    }

    /** Runs the command and returns once ffmpeg has ended. */
    public static FFmpegSession execute(String command) {
        CountDownLatch ended = new CountDownLatch(1);
        FFmpegSession session = executeAsync(command, s -> ended.countDown());
        try {
            ended.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return session;
    }

    /** Cancels every running session; ffmpeg then ends with its exit code for a signal (255). */
    public static void cancel() {
        FFmpegRunner.cancelAll();
    }
}
