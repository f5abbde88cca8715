package app.blur;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A colour laid over the whole canvas, as a tint over a blurred picture. Drawn only while
 * enabled.
 */
public class BlurLayer {
    boolean enabled;
    final Paint paint = new Paint();

    public BlurLayer(boolean enabled) {
        this.enabled = enabled;
        paint.setColor(Color.TRANSPARENT);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getColor() {
        return paint.getColor();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void draw(Canvas canvas) {
        if (enabled) {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        }
    }
}
