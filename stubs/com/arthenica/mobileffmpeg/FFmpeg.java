package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import com.arthenica.ffmpegkit.FFmpegRunner;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for mobile-ffmpeg's FFmpeg (mobile-ffmpeg is not served by any registry here): runs
 * the arguments with Debian's ffmpeg through the runner the ffmpeg-kit stand-in uses. As in
 * mobile-ffmpeg, the execute callback is called on the main thread, and the log and statistics
 * callbacks of {@link Config} on the runner's thread.
 */
public final class FFmpeg {
    private static final AtomicLong NEXT_EXECUTION_ID = new AtomicLong(3000);

    private FFmpeg() {
    }

    public static long executeAsync(String[] arguments, ExecuteCallback executeCallback) {
        long executionId = NEXT_EXECUTION_ID.getAndIncrement();
        Handler mainThread = new Handler(Looper.getMainLooper());
        FFmpegRunner.runAsync(arguments, new FFmpegRunner.Listener() {
            @Override
            public void onLog(String level, String message) {
                LogCallback callback = Config.logCallback;
                if (callback != null) {
                    callback.apply(new LogMessage(message));
                }
            }

            @Override
            public void onTime(long timeMs) {
                StatisticsCallback callback = Config.statisticsCallback;
                if (callback != null) {
                    callback.apply(new Statistics((int) timeMs));
                }
            }

            @Override
            public void onExit(int returnCode) {
                mainThread.post(() -> executeCallback.apply(executionId, returnCode));
            }
        });
        return executionId;
    }
}
