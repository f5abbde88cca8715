/*
 * Keeps 200×200 JPEG covers for a list of songs in files/tempCover, one per song, named from the
 * song's path. The constructor first deletes cached files that match no listed song on the calling
 * thread, then starts a background thread. That thread copies the list and writes a cover for each
 * song that has an embedded picture and no cached file yet. setStopped(true) makes the thread skip
 * the songs it has not reached.
 */
package app.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;

import app.model.MusicFile;

import app.videoencoder.VisualUtils;

public final class CoverCache {

    /**
     * Shared name builder. Pruning, lookup and saving all depend on it producing the same file
     * name for a given song path.
     */
    public static final CoverFileNamer Companion = new CoverFileNamer();

    private final Context context;
    private final ArrayList musicList;

    private final File cacheDir;

    /**
     * volatile, so the cover thread sees a stop set from another thread at the next song.
     */
    private volatile boolean stopped;

    public CoverCache(ArrayList arrayList, Context context) {
        this.context = context;
        this.musicList = arrayList;
        this.cacheDir = new File(context.getFilesDir(), "tempCover");
        this.cacheDir.mkdirs();
        this.deleteStaleCovers();
        this.startCoverThread();
    }

    // removes cached covers that no longer belong to any song of the list
    private final void deleteStaleCovers() {
        File[] files = this.cacheDir.listFiles();

        if (files != null) {
            for (File file : files) {
                boolean used = false;
                for (Object element : this.musicList) {
                    MusicFile music = (MusicFile) element;
                    String name = file.getName();
                    // This is a substring test, not an exact match. A cached file whose name
                    // contains a listed song's file name is kept.
                    if (StringsKt.contains(name, Companion.toFileName(music.musicAddress), false)) {
                        used = true;
                        break;
                    }
                }
                if (!used) {
                    file.delete();
                }
            }
        }
    }

    private final void saveCover(MusicFile music) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            try {
                retriever.setDataSource(music.musicAddress);
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture != null) {
                    // The picture is stretched to 200×200 without keeping its aspect ratio. If the
                    // bytes do not decode, the exception is swallowed and no file is written.
                    Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length), 200, 200, true);
                    BitmapSaver.saveBitmap(bitmap, Companion.toFileName(music.musicAddress), this.cacheDir);
                }
            } catch (Exception e) {
            } finally {
                // The retriever is released whether or not a cover was found.
                retriever.release();
            }
        } catch (Throwable thrown) {
            // release() may declare a checked exception; pass it on unchanged
            throw rethrowUnchecked(thrown);
        }
    }

    private final boolean hasCover(MusicFile music) {
        File file = new File(this.cacheDir, Companion.toFileName(music.musicAddress));

        return file.exists();
    }

    private final void startCoverThread() {
        (new Thread(() -> {
            CoverCache self = (CoverCache) this;

            // The thread works on a snapshot taken when it starts, so songs added to the list
            // later get no cover in this run.
            ArrayList maList = new ArrayList(self.musicList);

            for (Object musicObj : maList) {
                // After a stop the loop keeps going but skips every remaining song, so "thread
                // finished!!!" is still logged.
                if (!self.stopped) {
                    MusicFile music = (MusicFile) musicObj;

                    if (!self.hasCover(music)) {
                        self.saveCover(music);
                    }
                }
            }

            VisualUtils.logDebug("thread finished!!!");
        })).start();
    }

    public final void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class CoverFileNamer {
        private CoverFileNamer() {
        }

        public final String toFileName(String fileAddress) {
            // Strips the last extension and replaces each slash with an underscore. For example
            // "/sdcard/Music/song.mp3" gives "_sdcard_Music_song.jpg", and a path with no dot
            // keeps its whole text.
            return StringsKt.replace(StringsKt.substringBeforeLast(fileAddress, '.', fileAddress), "/", "_", false) + ".jpg";
        }
    }
}
