package com.arthenica.ffmpegkit;

/**
 * Stand-in for ffmpeg-kit's Level (not served by any registry here): the level of a line ffmpeg
 * printed; AV_LOG_STDERR is a line printed without one.
 */
public enum Level {
    AV_LOG_STDERR,
    AV_LOG_QUIET,
    AV_LOG_PANIC,
    AV_LOG_FATAL,
    AV_LOG_ERROR,
    AV_LOG_WARNING,
    AV_LOG_INFO,
    AV_LOG_VERBOSE,
    AV_LOG_DEBUG,
    AV_LOG_TRACE;

    /** The level of the name ffmpeg prints ("error" ...); null gives AV_LOG_STDERR. */
    static Level from(String name) {
        return name == null ? AV_LOG_STDERR : valueOf("AV_LOG_" + name.toUpperCase(java.util.Locale.ROOT));
    }
}
