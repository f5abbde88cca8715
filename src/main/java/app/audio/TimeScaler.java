package app.audio;

import android.os.Environment;

import java.io.File;

import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public final class TimeScaler {
    public static final TimeScaler INSTANCE = new TimeScaler();

    private TimeScaler() {
    }

    /**
     * With a sampleRate of 44100, 1000 ms gives 1000 / 44.1 * 1000 ≈ 22675 units.
     */
    public final int msToUnits(int ms) {
        return (int) ((ms / (VisualizerVer1.sampleRate / 1000.0f)) * 1000.0f);
    }

    /**
     * Truncation means a round trip can lose a millisecond: 22675 units give 999 ms.
     */
    public final int unitsToMs(int units) {
        return (int) ((units * (VisualizerVer1.sampleRate / 1000.0f)) / 1000.0f);
    }

    /**
     * Returns null when the folder is missing and cannot be created.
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
