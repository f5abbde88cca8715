package testsupport;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * MediaScannerConnection.scanFile as a device answers it: the callback gets each file's content Uri
 * (Robolectric's own shadow only records the paths and never calls back). Use with
 * {@code @Config(shadows = ShadowScanner.class)}.
 */
@Implements(MediaScannerConnection.class)
public class ShadowScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            if (callback != null) {
                callback.onScanCompleted(path, uriOf(path));
            }
        }
    }

    /** The content Uri the scanner gives the file at this path. */
    public static Uri uriOf(String path) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path.hashCode() & 0xffffffL);
    }
}
