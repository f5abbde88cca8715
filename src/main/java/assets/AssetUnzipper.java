package assets;

import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.io.StreamUtils;

/**
 * Unpacks zip archives shipped in the assets and copies folders. Failures are only printed, so a
 * caller finds whatever could be written.
 */
public final class AssetUnzipper {
    public static final AssetUnzipper INSTANCE = new AssetUnzipper();

    private AssetUnzipper() {
    }

    /**
     * Unpacks the archive at assetPath into a folder of the archive's own name inside outputDir:
     * "pngs/availibleon.zip" into outputDir/availibleon.zip/. Files already there are replaced.
     */
    public final void unzipFromAssets(Resources resources, String assetPath, String outputDir) {
        File target = new File(outputDir, new File(assetPath).getName());
        try (ZipInputStream zip = new ZipInputStream(resources.getAssets().open(assetPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        StreamUtils.copyTo(zip, os, 8192);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies everything inside source into target, keeping the folder tree; target is made if
     * missing. A source that does not exist copies nothing.
     */
    public final void copyDirectory(File source, File target) {
        File[] children = source.listFiles();
        if (children == null) {
            return;
        }
        target.mkdirs();
        for (File child : children) {
            File out = new File(target, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, out);
            } else {
                try (InputStream is = new FileInputStream(child); OutputStream os = new FileOutputStream(out)) {
                    StreamUtils.copyTo(is, os, 8192);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
