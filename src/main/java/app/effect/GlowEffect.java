package app.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

import app.animation.AnimationParams;
import app.clip.ClipPaths;
import app.sticker.StickerItem;
import app.visualizer4.StickerMotion;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

/**
 * The sticker layer of a board. Each sticker is drawn in its time window, brought in by its
 * animation, with its ShadowEffect: its picture (or, with none, its shape filled) casting a soft
 * shadow when the effect is enabled, and an outline. Items are kept in the order added, each
 * under a key.
 */
public class GlowEffect {
    final Context context;
    final ArrayList<StickerItem> items = new ArrayList<>();
    final ArrayList<Object> keys = new ArrayList<>();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int time;
    int rangeStart;

    public GlowEffect(Context context) {
        this.context = context;
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void add(StickerItem item) {
        add(item, item.getTag());
    }

    public void add(StickerItem item, Object key) {
        items.add(item);
        keys.add(key);
    }

    /**
     * Puts item in place of the one added under key, or adds it.
     */
    public void replaceItem(StickerItem item, Object key) {
        int index = keys.indexOf(key);
        if (index < 0) {
            add(item, key);
        } else {
            items.set(index, item);
        }
    }

    public ArrayList<StickerItem> getBitmaps() {
        return items;
    }

    /**
     * time is the frame now; rangeStart the frame the rendered range begins at.
     */
    public void updateTime(int time, int rangeStart) {
        this.time = time;
        this.rangeStart = rangeStart;
    }

    /**
     * Loads every sticker's picture again at the current display scale.
     */
    public void prepare() {
        for (StickerItem item : items) {
            item.refresh();
        }
    }

    public void release() {
        items.clear();
        keys.clear();
    }

    public void draw(Canvas canvas) {
        for (StickerItem item : items) {
            AnimationParams animation = item.animation;
            if (animation != null) {
                StickerMotion.applyMotion(item, animation, rangeStart, time, 1);
                if (animation.lowerEdge(rangeStart) > time || animation.upperEdge(rangeStart) <= time) {
                    continue;
                }
            }
            drawItem(canvas, item);
        }
    }

    /**
     * The sticker drawn alone on a bitmap of its own size.
     */
    public Bitmap render(StickerItem item) {
        float scale = MainVisualizer.sizeScale;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (item.width * scale)), Math.max(1, (int) (item.height * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-item.x * scale, -item.y * scale);
        drawItem(canvas, item);
        return bitmap;
    }

    public void drawItem(Canvas canvas, StickerItem item) {
        float scale = MainVisualizer.sizeScale;
        ShadowEffect shadow = item.shadow;
        if (shadow != null && shadow.listener != null) {
            shadow.listener.onApply(item);
        }
        if (item.shouldRotate) {
            item.rotation += item.rotationDeg;
        }
        RectF bounds = new RectF(item.x * scale, item.y * scale, (item.x + item.width) * scale, (item.y + item.height) * scale);
        canvas.save();
        canvas.translate(item.offsetX * scale, item.offsetY * scale);
        canvas.scale((item.zoomX + item.zoom) * item.scaleX, (item.zoomY + item.zoom) * item.scaleY, bounds.centerX(), bounds.centerY());
        canvas.rotate(item.rotation, bounds.centerX(), bounds.centerY());
        Path path = shadow != null && shadow.shape != 0 ? ClipPaths.getClipPath(item) : null;
        // The shadow follows what is drawn: the picture's own outline, or the filled shape.
        if (shadow != null && shadow.enabled) {
            paint.setShadowLayer(Math.max(1, shadow.blurRadius * scale), 0, shadow.offset * scale, shadow.color);
        } else {
            paint.clearShadowLayer();
        }
        if (item.bitmap != null) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(item.alpha);
            canvas.drawBitmap(item.bitmap, null, bounds, paint);
        } else if (path != null) {
            paint.setColor(shadow.colored ? shadow.color : item.color);
            paint.setAlpha(item.alpha * paint.getAlpha() / 255);
            canvas.drawPath(path, paint);
        }
        if (shadow != null && shadow.outlined && shadow.strokeWidth > 0) {
            strokePaint.setColor(shadow.strokeColor);
            strokePaint.setAlpha(shadow.alpha * item.alpha / 255);
            strokePaint.setStrokeWidth(shadow.strokeWidth * scale);
            if (path != null) {
                canvas.drawPath(path, strokePaint);
            } else {
                canvas.drawRect(bounds, strokePaint);
            }
        }
        canvas.restore();
    }
}
