package com.arthenica.ffmpegkit;

/**
 * Stand-in for ffmpeg-kit's ReturnCode (not served by any registry here): ffmpeg's exit code.
 */
public class ReturnCode {
    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public boolean isValueSuccess() {
        return value == 0;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
