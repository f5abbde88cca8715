/*
 * Shared state for visualizer renderers: a white, filled Paint built at construction, two blur
 * layers, size and zoom settings, and the bitmap to draw. Subclasses supply resize and setBitmap
 * and may override draw, which does nothing here.
 */
package app.visualizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.blur.BlurLayer;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

public abstract class BaseVisualizerRenderer {
    public Paint paint;
    public int barCount;
    public BlurLayer primaryLayer;
    public BlurLayer secondaryLayer;
    public float blurRadius = 25f;
    public boolean asyncBlur = true;
    public float zoomScale = 1f;
    public float scaleFactor = 1f;
    public float offset = 0;
    public boolean motionEnabled;
    /** Set by the editor's "hide background" switch; a background renderer then draws nothing. */
    public boolean hidden;
    int height;
    int width;
    int visualWidth, visualHeight;
    int smoothing = 20;
    public boolean centered = false;
    public boolean landscape;
    Bitmap renderedBitmap = null;

    public BaseVisualizerRenderer() {
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        // Anti-aliasing follows the static featureEnabled flag as it stands when the renderer is
        // created; later changes to the flag don't reach this Paint.
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setTextSize(50);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5f);
    }

    public void draw(Canvas canvas) {
    }

    public abstract void resize(float scale, int visualWidth, int visualHeight, int width, int height, Bitmap bitmap);

    public abstract void setBitmap(Bitmap bitmap, boolean landscape);
}
