package app.falling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * One sprite of a falling layer: a drawable (kind 2) or a picture of an asset set under
 * assets/particles/name. It is drawn size pixels wide, or, with size 0, at a random width between
 * baseSize and maxSize; with all three 0 it keeps the picture's own size.
 */
public class SnowFlake {
    public int kind;
    public int resId;
    public String name;
    String path;
    public int size;
    public int baseSize;
    public int maxSize;
    Context context;

    public SnowFlake(Context context, int resId, int size) {
        this(context, resId, size, 0, 0);
    }

    public SnowFlake(Context context, int resId, int size, int baseSize, int maxSize) {
        this.context = context;
        this.kind = 2;
        this.resId = resId;
        this.size = size;
        this.baseSize = baseSize;
        this.maxSize = maxSize;
    }

    SnowFlake(Context context, String name, String path, int size, int baseSize, int maxSize) {
        this.context = context;
        this.kind = 1;
        this.name = name;
        this.path = path;
        this.size = size;
        this.baseSize = baseSize;
        this.maxSize = maxSize;
    }

    /**
     * One sprite for each picture of the asset set name.
     */
    public static SnowFlake[] load(Context context, String name, int size, int baseSize, int maxSize) {
        try {
            String[] files = context.getAssets().list("particles/" + name);
            SnowFlake[] flakes = new SnowFlake[files.length];
            for (int i = 0; i < files.length; i++) {
                flakes[i] = new SnowFlake(context, name, "particles/" + name + "/" + files[i], size, baseSize, maxSize);
            }
            return flakes;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public Bitmap getBitmap() {
        Bitmap source;
        if (kind == 2) {
            source = BitmapFactory.decodeResource(context.getResources(), resId);
        } else {
            try (InputStream in = context.getAssets().open(path)) {
                source = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        int width = size;
        if (width == 0 && maxSize > 0) {
            width = baseSize + new Random().nextInt(maxSize - baseSize + 1);
        }
        if (width == 0) {
            return source;
        }
        int height = Math.max(1, width * source.getHeight() / source.getWidth());
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
