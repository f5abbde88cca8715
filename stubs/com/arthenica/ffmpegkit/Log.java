package com.arthenica.ffmpegkit;

/**
 * Stand-in for ffmpeg-kit's Log (not served by any registry here): one line ffmpeg printed.
 */
public class Log {
    private final Level level;
    private final String message;

    public Log(Level level, String message) {
        this.level = level;
        this.message = message;
    }

    public Level getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }
}
