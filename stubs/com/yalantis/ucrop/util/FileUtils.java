package com.yalantis.ucrop.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for uCrop's util.FileUtils (uCrop is replaced, see com.yalantis.ucrop.UCrop).
 */
public class FileUtils {
    private FileUtils() {
    }

    /** Copies the file at pathFrom over the one at pathTo; the same path is left alone. */
    public static void copyFile(String pathFrom, String pathTo) throws IOException {
        if (pathFrom.equalsIgnoreCase(pathTo)) {
            return;
        }
        Files.copy(Paths.get(pathFrom), Paths.get(pathTo), StandardCopyOption.REPLACE_EXISTING);
    }
}
