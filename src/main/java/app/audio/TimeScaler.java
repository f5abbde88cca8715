/*
 * Converts between milliseconds and units scaled by VisualizerVer1.captureInterval, and finds or
 * creates the Music folder on external storage. The class holds no state of its own.
 */
package app.audio;

import android.os.Environment;

import java.io.File;

import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public final class TimeScaler {
    public static final TimeScaler INSTANCE = new TimeScaler();

    private TimeScaler() {
    }

    /**
     * With a captureInterval of 50000 (50 fps), 1000 gives 1000 / 50 * 1000 = 20000.
     */
    public final int msToUnits(int ms) {
        // Works out to ms * 1,000,000 / captureInterval in float math, truncated to int; unitsToMs
        // is the reverse, up to truncation.
        return (int) ((ms / (VisualizerVer1.captureInterval / 1000.0f)) * 1000.0f);
    }

    /**
     * Truncates toward zero: with a captureInterval of 25000 (25 fps), 39 gives 0.
     */
    public final int unitsToMs(int units) {
        return (int) ((units * (VisualizerVer1.captureInterval / 1000.0f)) / 1000.0f);
    }

    /**
     * Returns the Music directory on external storage, creating it if it is missing. If creation
     * fails it returns null. An existing path is returned without checking that it is a directory.
     */
    public final File getMusicDirectory() {
        String sb = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_MUSIC;

        File file = new File(sb);

        if (!file.exists()) {
            if (!file.mkdirs()) return null;
        }

        return file;
    }

}
