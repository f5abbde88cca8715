package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's LogCallback (not served by any registry here).
 */
public interface LogCallback {
    void apply(LogMessage message);
}
