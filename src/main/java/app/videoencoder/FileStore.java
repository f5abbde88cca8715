package app.videoencoder;

import java.io.File;
import java.util.Locale;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * Whole-file text in UTF-8 (the lyric files) and file sizes for display. The one instance is
 * {@link #companion}.
 */
public final class FileStore {
    public static final FileStore companion = new FileStore();

    private FileStore() {
    }

    public String readText(File file) {
        return FilesKt.readText(file, Charsets.UTF_8);
    }

    /**
     * Replaces the file's content, creating the file if needed; the folder must exist.
     */
    public void writeText(File file, String text) {
        FilesKt.writeText(file, text, Charsets.UTF_8);
    }

    /**
     * Bytes in the largest unit that keeps the value at 1 or more, e.g. 1536 gives "1.5 KB" and
     * 5242880 gives "5.0 MB".
     */
    public String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        int unit = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.ENGLISH, "%.1f %cB", size / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }
}
