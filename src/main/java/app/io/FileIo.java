/*
 * Forwards text reads and writes to FileText and name queries to FileNames. The default-argument
 * mask passes through unchanged: for readText bit 1 selects UTF-8, and for writeText bit 2 does.
 */
package app.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Facade for file helpers split into focused utility classes.
 */
public abstract class FileIo extends FileNames {
    public static String readText(File receiver, Charset charset, int mask, Object obj) throws IOException {
        return FileText.readText$default(receiver, charset, mask, obj);
    }

    public static void writeText(File receiver, String text, Charset charset, int mask, Object obj) throws IOException {
        FileText.writeText$default(receiver, text, charset, mask, obj);
    }

    public static String fileExtension(File receiver) {
        return FileNames.fileExtension(receiver);
    }

    public static String baseName(File receiver) {
        return FileNames.baseName(receiver);
    }
}
