/*
 * Holds one board item's position, size, bitmap source (resource id or file path) and
 * ShadowEffect, and rebuilds its bitmap on demand. applyState loads a bitmap at the item's size
 * times MainVisualizer.sizeScale through loadBitmap, then runs the effect's prepare and listener
 * and stores the effect. For a nonzero shape it masks the scaled bitmap with a clip path from
 * ClipPaths moved to the item's origin. refresh reapplies the stored shadow. The copy constructor
 * takes size, z-order, parent and a fresh ShadowEffect, but not the bitmap, path or resource id.
 */
package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;

import java.util.function.IntConsumer;

import app.clip.ClipPaths;

import app.board.BoardConfig;
import app.effect.ShadowEffect;

import app.audio.BitmapEffects;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

import app.videoencoder.VisualUtils;

import app.animation.AnimationParams;

public class StickerItem extends BoardConfig {

    int index = 0;
    Context context;

    public Bitmap bitmap;
    /**
     * The constructors store their alpha argument here, not in opacity.
     */
    public int zOrder = 0;
    public boolean selected;
    public int resId;
    public String path;
    public StickerItem parent;
    public ShadowEffect shadow;
    public float startX, startY;
    public int opacity;
    public float rotation;
    public float zoom;
    public boolean shouldRotate;
    public int rotationDeg;
    public boolean isControl;
    public boolean effectEnabled;
    public float effectScale;
    /** Gets a level each frame from the AnimationManager the sticker is added to. */
    public IntConsumer frameListener;

    public void setState(ShadowEffect state) {
        this.shadow = state;
    }

    public StickerItem(
            Context context,
            Bitmap bitmap,
            int px,
            int resId,
            int py,
            int alpha,
            AnimationParams animationParams,
            int size,
            int size2) {

        super(px, px, py, py, 255, 255, animationParams);

        this.context = context;

        startX = px;
        x = px;
        startY = py;
        y = py;

        this.animation = animationParams;
        this.bitmap = bitmap;
        this.zOrder = alpha;
        opacity = 255;
        this.resId = resId;
        this.shadow = new ShadowEffect(5, 0);
        width = size;
        height = size2;

    }

    public StickerItem(
            Context context,
            Bitmap bitmap,
            int px,
            String path,
            int py,
            int alpha,
            AnimationParams animationParams,
            int size,
            int size2) {

        super(px, px, py, py, 255, 255, animationParams);
        this.context = context;
        x = startX = px;
        this.animation = animationParams;
        startY = y = py;
        this.bitmap = bitmap;
        width = size;
        height = size2;
        this.zOrder = alpha;
        opacity = 255;
        this.path = path;
        this.shadow = new ShadowEffect(5, 0);

    }

    public StickerItem(
            Context context,
            int size,
            int size2,
            int px,
            int py,
            int alpha,
            AnimationParams animationParams) {

        super(px, px, py, py, 255, 255, animationParams);

        this.context = context;
        width = size;
        height = size2;
        this.zOrder = alpha;
        this.shadow = new ShadowEffect(0, 0, Color.parseColor("#6D000000"));

    }

    public StickerItem(StickerItem cpy) {
        // The copy is placed at the source's start position, not its current x and y, and passes
        // its opacity twice where the other constructors pass 255.
        super((int) cpy.startX, (int) cpy.startX, (int) cpy.startY, (int) cpy.startY, cpy.opacity, cpy.opacity, cpy.animation);
        this.context = cpy.context;
        this.width = cpy.width;
        this.height = cpy.height;
        this.zOrder = cpy.zOrder;
        this.parent = cpy.parent;
        // A separate effect object is built from radius, shape and color, plus the disabled flag,
        // so the two items don't share one ShadowEffect.
        this.shadow = new ShadowEffect((int) cpy.shadow.radius, cpy.shadow.shape, cpy.shadow.color);
        this.shadow.disabled = cpy.shadow.disabled;

    }

    // Returns the current bitmap if it already has the requested width, otherwise loads it
    // from the file path or the resource, or creates an empty one.
    public Bitmap loadBitmap(int width, int height) {

        VisualUtils.logDebug("getBitmapFromAnyResource w:" + width + " h:" + height);

        // Only the width is compared: with a 200x150 bitmap held, a request for 200x300 returns
        // that same bitmap.
        if (bitmap != null && bitmap.getWidth() == width) {
            VisualUtils.logDebug("getBitmapFromAnyResource bitmap is equal to default");
            return bitmap;
        }
        if (path != null) {
            VisualUtils.logDebug(path);

            // A file that can't be decoded keeps the current bitmap.
            Bitmap decoded = BitmapFactory.decodeFile(path);
            if (decoded == null) {
                return bitmap;
            }
            // The decoded file is stretched to exactly the requested size, whatever its aspect
            // ratio.
            return Bitmap.createScaledBitmap(decoded, width, height, true);
        } else if (resId != 0) {
            return Bitmap.createScaledBitmap(BaseBoard.createBitmapFromResource(context, resId), width, height, true);
        } else if (path == null && resId == 0) {
            // With neither a path nor a resource id, a blank ARGB_8888 bitmap of the requested
            // size is returned.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return null;
    }

    public void refresh() {
        applyState(shadow);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setFrameListener(IntConsumer frameListener) {
        this.frameListener = frameListener;
    }

    // Reloads the bitmap at display scale and clips it to the effect's shape, if it has one.
    public void applyState(final ShadowEffect shadowEffect) {

        Bitmap loadedBitmap;

        // Loads at display scale: with width 100 and sizeScale 2 the request is 200 pixels wide.
        loadedBitmap= loadBitmap((int)(width* MainVisualizer.sizeScale)
                                ,(int)(height*MainVisualizer.sizeScale));

        if (shadowEffect != null)
            shadowEffect.prepare();

        // shadow is assigned after onApply, so the listener still sees the previous effect in
        // this.shadow.
        if (shadowEffect != null && shadowEffect.listener != null) {
            shadowEffect.listener.onApply(this);
        }
        // A null effect clears shadow and leaves bitmap as it was.
        shadow = shadowEffect;

        if (shadowEffect != null) {
            // A disabled effect is stored, but the freshly loaded bitmap is dropped and bitmap
            // keeps its old value.
            if (shadowEffect.disabled) {
                return;
            }

            if (shadowEffect.shape != 0) {
                // A custom size of 0 falls back to the item's own width or height.
                float currentWidth = shadowEffect.customWidth == 0
                        ? width : shadowEffect.customWidth;

                float currentHeight = shadowEffect.customHeight == 0
                        ? height : shadowEffect.customHeight;

                Path curvePath = new Path(ClipPaths.createClipPath(shadowEffect.shape,
                        shadowEffect.radii,
                        this,
                        currentHeight,
                        currentWidth,
                        false));

                // Moves the path from board coordinates to bitmap coordinates: at x 50 and
                // sizeScale 2 it shifts 100 pixels left.
                curvePath.offset(-x* MainVisualizer.sizeScale, -y*MainVisualizer.sizeScale);

                // Masking applies only when a bitmap is already held; otherwise bitmap stays null.
                bitmap = bitmap == null ? null : BitmapEffects.maskWithPath(Bitmap.createScaledBitmap(loadedBitmap,
                        (int)(width* MainVisualizer.sizeScale),
                        (int)(height* MainVisualizer.sizeScale),
                        true),
                        curvePath);
            }
            else
                bitmap = loadedBitmap;
        }

    }
}
