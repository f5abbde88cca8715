package app.model;

import java.io.File;

/**
 * One video of the app's output folder, a row of FileManager's list.
 */
public class VideoFile {
    private final File file;

    public VideoFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
