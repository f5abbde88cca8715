package app.effect;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.sticker.StickerItem;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

import java.util.ArrayList;

/**
 * How a board item is shaped and set off: the clip shape (0 none, 1 rounded rectangle, 2
 * rectangle, 3 circle, 4 two rounded corners, others rounded), its corner radius, a shadow in
 * color when enabled, a fill in color when colored (or for a sticker with no picture), and an
 * outline when outlined.
 */
public class ShadowEffect {
    public int shape;
    public float radius;
    /** Corner radii from ClipPaths.roundedCorners; they replace radius when set. */
    public float[] radii;
    public int color = Color.BLACK;
    public boolean enabled;
    public boolean colored;
    public boolean disabled;
    public boolean outlined;
    public float strokeWidth;
    public int strokeColor = Color.WHITE;
    public int alpha = 255;
    public Paint.Style paintStyle = Paint.Style.FILL;
    public boolean gradient;
    public boolean innerShadow;
    public boolean smooth = true;
    public boolean animated;
    public int mode;
    public int style;
    public int blurRadius = 10;
    public float offset;
    public int customWidth, customHeight;
    public StrokeListener listener;
    public Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** An outline, in board pixels, drawn in place of the shape's own when set. */
    public Path clipPath;

    public ShadowEffect(int radius, int shape) {
        this.radius = radius;
        this.shape = shape;
        prepare();
    }

    public ShadowEffect(int radius, int shape, int color) {
        this(radius, shape);
        this.color = color;
        prepare();
    }

    public ShadowEffect(int radius, int shape, boolean colored) {
        this(radius, shape);
        this.colored = colored;
    }

    public ShadowEffect(float[] radii) {
        this(0, 1);
        this.radii = radii;
    }

    /**
     * Builds shadowPaint from the current settings: the shape in color, blurred by blurRadius and
     * moved down by offset, both at the display scale.
     */
    public void prepare() {
        shadowPaint.setAntiAlias(smooth);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(color);
        shadowPaint.setShadowLayer(Math.max(1, blurRadius * MainVisualizer.sizeScale), 0, offset * MainVisualizer.sizeScale, color);
    }

    public void setStroke(boolean outlined, int strokeWidth, int strokeColor) {
        this.outlined = outlined;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
    }

    public void setStroke(boolean outlined, int strokeWidth, int strokeColor, int blurRadius, int style) {
        setStroke(outlined, strokeWidth, strokeColor);
        this.blurRadius = blurRadius;
        this.style = style;
    }

    /**
     * Pulses the outline of a sticker: once started, each config grows the stroke to its width
     * over its time, between from and to ms of every duration ms cycle, in steps of step ms.
     */
    public static class StrokeListener {
        StickerItem item;
        public int duration = 1000;
        long startedAt = -1;
        final ArrayList<Config> configs = new ArrayList<>();

        public StrokeListener(StickerItem item) {
            this.item = item;
        }

        public void add(Config config) {
            configs.add(config);
        }

        public void start() {
            startedAt = System.currentTimeMillis();
        }

        /** Sets the outline width of the item for the time now. */
        public void onApply(StickerItem item) {
            if (startedAt < 0 || item.shadow == null) {
                return;
            }
            long t = (System.currentTimeMillis() - startedAt) % Math.max(1, duration);
            for (Config config : configs) {
                if (t >= config.from && t < config.to) {
                    long at = t - config.from;
                    if (config.step > 0) {
                        at -= at % config.step;
                    }
                    item.shadow.strokeWidth = config.width * Math.min(1f, at / (float) Math.max(1, config.time));
                }
            }
        }

        public static class Config {
            public int time;
            public int width;
            public int from;
            public int to = Integer.MAX_VALUE;
            public int step;

            public Config(int time, int width) {
                this.time = time;
                this.width = width;
            }
        }
    }
}
