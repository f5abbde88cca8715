package app.marker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

/**
 * A soft dark shadow behind the centre of a visualizer, fading out from its middle. Its radius is
 * a quarter of the canvas width times Settings.scale. It draws with the paint it is given, so the
 * owner sets its own colour again afterwards.
 */
public class CenterMarker {
    final int centerX, centerY;
    final Paint paint;

    /** Shared by all markers; the editor's slider sets it. */
    public static class Settings {
        public static float scale = 1f;
    }

    public CenterMarker(int centerX, int centerY, Paint paint) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.paint = paint;
    }

    public void draw(Canvas canvas) {
        float radius = canvas.getWidth() / 4f * Settings.scale;
        if (radius <= 0) {
            return;
        }
        float x = centerX * MainVisualizer.sizeScale;
        float y = centerY * MainVisualizer.sizeScale;
        Shader shader = paint.getShader();
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setShader(new RadialGradient(x, y, radius, Color.argb(160, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawCircle(x, y, radius, paint);
        paint.setShader(shader);
        paint.setStyle(style);
    }
}
