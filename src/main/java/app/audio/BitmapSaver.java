/*
 * Writes a bitmap into a directory and returns the file's absolute path, or null if any step
 * throws. The format is PNG when the lowercased name contains "png" anywhere and JPEG otherwise,
 * both at quality 100.
 */
package app.audio;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public abstract class BitmapSaver {

    public static String saveBitmap(Bitmap bm, String fileName ,File savingDir) {
        FileOutputStream out = null;
        try {
            // The return value of mkdirs is ignored; a directory that already exists is fine, and
            // a missing one shows up as an exception from the stream.
            savingDir.mkdirs();
            File file = new File(savingDir, fileName);
            out = new FileOutputStream(file);
            // The test is for "png" anywhere in the name, not the extension, so a name like
            // "png_cover.jpg" is still written as PNG.
            if (fileName.toLowerCase().contains("png")) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            out.flush();
            out.close();
            String fullName = file.getAbsolutePath();
            return fullName;
        } catch (Exception e) {
            Log.d("onBtnSavePng", e.toString());
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }
}
