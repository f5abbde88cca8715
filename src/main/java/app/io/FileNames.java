package app.io;

import java.io.File;

import z8.k_2;

/**
 * Helpers for File names and extensions.
 */
abstract class FileNames extends FileNamesBase {
    public static String fileExtension(File file) {
        k_2.f(file, "<this>");
        // Both helpers work on getName() only, so parent directories never affect the result.
        String name = file.getName();
        k_2.e(name, "name");
        return g9.f_2.c0(name, '.', "");
    }

    public static String baseName(File file) {
        k_2.f(file, "<this>");
        String name = file.getName();
        k_2.e(name, "name");
        return g9.f_2.l0(name, ".", null, 2, null);
    }
}
