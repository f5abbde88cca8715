/*
 * Scales a source bitmap to the view size, optionally blurs it with Glide, and draws it with an
 * optional wobble and an easing zoom before drawing two overlay blur layers. processBitmap bumps a
 * generation counter under bitmapLock. A background blur stores its result only if that generation
 * is still current, so a slow blur for an older bitmap cannot replace a newer one. resize rebuilds
 * the configs and reprocesses the bitmap.
 */
package app.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.ExecutionException;

import app.animation.AnimationParams;
import app.blur.BlurLayer;
import app.board.BoardConfig;
import jp.wasabeef.glide.transformations.BlurTransformation;
import app.videoencoder.VisualUtils;
import app.visualizer4.StickerMotion;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class BlurredBitmapRenderer extends BaseVisualizerRenderer {
    public BoardConfig boardConfig;
    AnimationParams.BlurConfigItem blurConfig;
    Context context;
    private final Object bitmapLock = new Object();
    private int blurGeneration;

    public BlurredBitmapRenderer(Context context, int minVisualDimension, int visualHeight, int width, int height, Bitmap bitmap) {
        super();
        primaryLayer = new BlurLayer(false);
        secondaryLayer = new BlurLayer(true);
        // Alpha 30 of 255 gives the secondary layer a faint black tint by default.
        secondaryLayer.setColor(Color.argb(30, 0, 0, 0));
        // This 2/2 config is replaced right away by the 1.5/1.5 config that resize builds.
        blurConfig = new AnimationParams.BlurConfigItem(2, 2, width, height);
        boardConfig = new BoardConfig(minVisualDimension, minVisualDimension, visualHeight, visualHeight, 255, 255, blurConfig);
        // landscape is still false here, so processBitmap takes the unblurred branch and never
        // needs context, which is only assigned on the next line.
        resize(1f, minVisualDimension, visualHeight, width, height, bitmap);
        this.context = context;
    }

    /**
     * Blocks the calling thread until Glide's future completes. The radius is truncated to int
     * (25.9 becomes 25), a null bitmap returns null, and interrupts or load failures are rethrown
     * unchecked.
     */
    public static Bitmap blur(Context context, Bitmap bitmapToBlur, float blurRadius) {
        try {
            return bitmapToBlur != null ? Glide.with(context).asBitmap()
                    .load(bitmapToBlur).apply(RequestOptions.bitmapTransform(new BlurTransformation((int) blurRadius, 1)))
                    .submit().get() : null;
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void blurInBackground(Bitmap finalScaledBitmap, float blurRadius) {
        int generation;
        synchronized (bitmapLock) {
            generation = blurGeneration;
        }
        blurInBackground(finalScaledBitmap, blurRadius, generation);
    }

    private void blurInBackground(Bitmap finalScaledBitmap, float blurRadius, int generation) {
        // Runs on a worker thread and replaces the unblurred bitmap set in processBitmap,
        // unless a newer bitmap has been set since.
        Bitmap blurred = blur(context, finalScaledBitmap, blurRadius);
        synchronized (bitmapLock) {
            // A newer processBitmap call bumped the counter, so this blur belongs to an older
            // bitmap and is dropped.
            if (generation != blurGeneration) {
                return;
            }
            renderedBitmap = blurred;
        }
        VisualUtils.logDebug(finalScaledBitmap.getWidth() + " " + finalScaledBitmap.getHeight() + " new " + blurred.getWidth() + " " + blurred.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        if (hidden) {
            return;
        }

        if (renderedBitmap != null) {
            canvas.save();
            if (motionEnabled)
                StickerMotion.applyWobble(boardConfig, blurConfig, 0, 10, 1, canvas);
            else {
                // Without motion the position snaps back to its base, so offsets left by an
                // earlier wobble don't persist.
                boardConfig.x = boardConfig.baseX;
                boardConfig.y = boardConfig.baseY;
            }
            float x = boardConfig.x * MainVisualizer.sizeScale, y = boardConfig.y * MainVisualizer.sizeScale;
            if (centered) {
                // Centering only adjusts x, and only when the bitmap is wider than the view,
                // replacing the board position; for example, a 1200 px bitmap in a 1000 px width
                // gives x = -100.
                if (renderedBitmap.getWidth() > width)
                    x = (renderedBitmap.getWidth() - width) / 2f * -1;
            }
            // Ease the zoom back towards its resting scale
            if (zoomScale > 1.03f) {
                // Each frame removes a twentieth of the excess over 1.03, so the scale approaches
                // 1.03 gradually; for example, 1.23 becomes 1.22. The check is repeated below on
                // the updated value.
                zoomScale = zoomScale - ((zoomScale - 1.03f) / 20f);
            }
            if (zoomScale > 1.03f) {
                canvas.scale(zoomScale, zoomScale, BaseBoard.canvasWidth / 2f * MainVisualizer.sizeScale, BaseBoard.canvasHeight / 2f * MainVisualizer.sizeScale);
            }
            canvas.drawBitmap(renderedBitmap, x, y, paint);
            // Restoring here keeps the wobble and zoom off the overlay layers, which are drawn
            // even when no bitmap is set.
            canvas.restore();
        }
        primaryLayer.draw(canvas);
        secondaryLayer.draw(canvas);

        super.draw(canvas);
    }

    @Override
    public void resize(float scale, int visualWidth, int visualHeight, int width, int height, Bitmap bitmap) {
        blurConfig = new AnimationParams.BlurConfigItem(1.5f, 1.5f, width, height);
        boardConfig = new BoardConfig(visualWidth, visualWidth, visualHeight, visualHeight, 255, 255, blurConfig);
        this.visualWidth = visualWidth;
        this.visualHeight = visualHeight;
        this.width = width;
        this.height = height;
        // Reprocesses the given bitmap with the stored landscape flag so it is rescaled to the new
        // size.
        setBitmap(bitmap, landscape);
    }

    @Override
    public void setBitmap(Bitmap bitmap, boolean landscape) {
        processBitmap(bitmap, landscape, blurRadius);
    }

    public void processBitmap(Bitmap bitmap, boolean landscape, float blurRadius) {
        VisualUtils.logDebug(landscape + " ");
        if (bitmap != null) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            this.landscape = landscape;
            final int generation;
            synchronized (bitmapLock) {
                // The counter is bumped before any scaling or blurring, so a blur still running
                // for an earlier bitmap is discarded when it finishes.
                generation = ++blurGeneration;
            }
            if (landscape) {
                Bitmap scaledBitmap = null;
                Bitmap finalScaledBitmap;
                // Landscape fills the longer view side and keeps the aspect ratio; a square view
                // takes this width branch. For example, width 1080, height 720 and a 2000x1000
                // source give 1080x540.
                if (width >= height) {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                            width,
                            (int) (width * (float) bitmap.getHeight() / (float) bitmap.getWidth()),
                            true);

                } else if (height > width) {

                    scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                            (int) (height * (float) bitmap.getWidth() / (float) bitmap.getHeight()),
                            height,
                            true);
                }
                finalScaledBitmap = scaledBitmap;
                if (asyncBlur) {
                    // Show the unblurred bitmap until the background blur finishes
                    renderedBitmap = scaledBitmap;
                    new Thread(() -> blurInBackground(finalScaledBitmap, blurRadius, generation)).start();
                } else {
                    // A synchronous blur blocks this thread until Glide finishes.
                    renderedBitmap = blur(context, scaledBitmap, blurRadius);
                }
            } else {
                Bitmap scaledBitmap = bitmap;
                if (width > height) {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                            width,
                            (int) (width * (float) bitmap.getHeight() / (float) bitmap.getWidth()),
                            true);

                }
                // This is not an else, so a square view fills its height here; for example,
                // 800x800 with a 400x200 source gives 1600x800.
                if (height >= width) {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                            (int) (height * (float) bitmap.getWidth() / (float) bitmap.getHeight()),
                            height,
                            true);
                }
                // The non-landscape path is never blurred, so renderedBitmap is the scaled copy.
                renderedBitmap = scaledBitmap;
            }
        }
    }


    public void setSecondaryColor(int secondaryColor) {
        // Setting a color also enables the layer.
        secondaryLayer.setEnabled(true);
        secondaryLayer.setColor(secondaryColor);
    }

    public void setPrimaryColor(int primaryColor) {
        primaryLayer.setEnabled(true);
        primaryLayer.setColor(primaryColor);
    }

    public void setPrimaryEnabled(boolean primary) {
        primaryLayer.setEnabled(primary);
    }
}
