package app.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import calrador.photog.future.ir.visualizer.R;

/**
 * The cover a visualizer draws: the song's picture, or the app's default cover (darkback, as
 * VisualizerVer1 uses for a song without an embedded picture) when there is none.
 */
public final class CoverLoader {
    private CoverLoader() {
    }

    public static Bitmap load(Context context, Bitmap cover) {
        if (cover != null) {
            return cover;
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.darkback);
    }
}
