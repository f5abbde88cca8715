/*
 * Keeps a single INSTANCE for working with the app's cache directory. It can wipe the directory,
 * save bitmaps as PNG under its "bitmaps" subfolder through BitmapSaver, and log the directory's
 * entries. Kotlin Intrinsics checks throw as soon as a required argument or listing is null.
 */
package app.audio;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Date;

import app.videoencoder.VisualUtils;
import kotlin.jvm.internal.Intrinsics;

public final class CacheManager {


    public static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    /**
     * deleteRecursively also deletes the cache root itself. The following log call then normally
     * finds no directory and reports "cache is empty".
     */
    public static final void clearCache(Context cn) {
        Intrinsics.checkNotNullParameter(cn, "cn");
        File cacheDir = cn.getCacheDir();
        Intrinsics.checkNotNullExpressionValue(cacheDir, "cn.cacheDir");
        INSTANCE.deleteRecursively(cacheDir);
        INSTANCE.logCacheFiles(cn, "");
    }

    /**
     * Returns epoch milliseconds as a decimal string. Two calls within the same millisecond give
     * the same string, so saves that fast overwrite each other.
     */
    public static final String timestamp() {
        return String.valueOf(new Date().getTime());
    }

    /**
     * A null bitmap returns null without touching disk. Otherwise the name is the timestamp plus
     * "ca.png", for example "12345ca.png", and the "png" in it makes BitmapSaver write PNG.
     */
    public static final String saveTempBitmap(Context cn, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(cn, "cn");
        return bitmap != null ? BitmapSaver.saveBitmap(bitmap, timestamp() + "ca.png", new File(cn.getCacheDir(), "bitmaps")) : null;
    }

    /**
     * The suffix is appended to the given name, so "cover" becomes "coverca.png"; saving under the
     * same name again overwrites the file.
     */
    public static final String saveNamedBitmap(Context cn, Bitmap bitmap, String fileName) {
        Intrinsics.checkNotNullParameter(cn, "cn");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        return bitmap != null ? BitmapSaver.saveBitmap(bitmap, fileName + "ca.png", new File(cn.getCacheDir(), "bitmaps")) : null;
    }

    /**
     * Goes depth first so each directory's children are removed before the directory itself, since
     * File.delete fails on a non-empty directory. Failed deletes are ignored, and a null listing
     * from an unreadable directory throws.
     */
    public final void deleteRecursively(File fileOrDirectory) {
        Intrinsics.checkNotNullParameter(fileOrDirectory, "fileOrDirectory");
        if (fileOrDirectory.isDirectory()) {
            File[] listFiles = fileOrDirectory.listFiles();
            Intrinsics.checkNotNullExpressionValue(listFiles, "fileOrDirectory.listFiles()");
            for (File child : listFiles) {
                Intrinsics.checkNotNullExpressionValue(child, "child");
                deleteRecursively(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * targetCache is a path relative to the cache root, and "" means the root. A missing path
     * gives a null list and logs "cache is empty", but an existing empty directory logs nothing.
     */
    public final void logCacheFiles(Context cn, String targetCache) {
        Intrinsics.checkNotNullParameter(cn, "cn");
        File file = new File(cn.getCacheDir(), targetCache);
        if (file.list() != null) {
            File[] listFiles = file.listFiles();
            Intrinsics.checkNotNullExpressionValue(listFiles, "file.listFiles()");
            for (File f : listFiles) {
                VisualUtils.logDebug(f.getAbsolutePath());
            }
            return;
        }
        VisualUtils.logDebug("cache is empty");
    }
}
