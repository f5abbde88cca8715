/*
 * Holds the animation state for one text label, advanced once per call: fadeInText raises a stored
 * alpha toward opaque, and slideText lifts a boxed label from the bottom edge, holds it, then
 * lowers it. Durations are scaled by VisualizerVer1.captureInterval divided by 1000, and the two
 * static checks compare a position against a time in seconds the same way. alpha, counter and posY
 * persist between calls, so each label needs its own instance.
 */
package app.videoencoder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class WaveTextAnimator {
    public float alpha = 0;
    public int counter = 0;
    Rect textBounds;
    int width;
    public int posY;

    public WaveTextAnimator(int width) {
        this.width = width;
        posY = width;
        textBounds = new Rect();
    }

    public static boolean isTimeReached(int pos, int sec) {
        return pos < sec / (VisualizerVer1.captureInterval / 1000);
    }

    /**
     * True when the scaled sec lies strictly between pos and pos+width, e.g. interval 1000, sec
     * 10, pos 8, width 5 gives 8 < 10 < 13.
     */
    public static boolean isInWindow(int pos, int sec, int width) {
        return pos < sec / (VisualizerVer1.captureInterval / 1000) && pos + width > sec / (VisualizerVer1.captureInterval / 1000);
    }

    public void fadeInText(Canvas canvas, String text, float xt, float yt, Paint textPaint, float movT) {
        // Interval 1000 and movT 5 give 51 per call: 0, 51, 102, 153, 204, then 255 would not stay
        // below 255, so alpha rises by 1 until it reaches 255.
        float inc = (255f / (VisualizerVer1.captureInterval / 1000f)) / movT;
        if (alpha < 255f) {
            if (alpha + inc < 255) {
                alpha += inc;
            } else {
                alpha += 1;

            }
            textPaint.setAlpha((int) alpha);
        }
        canvas.drawText(text, xt, yt, textPaint);
    }

    // Slides a boxed label up from the bottom, holds it for a while, then slides it back down.
    public void slideText(Canvas canvas, String text, Paint p, Paint textPaint) {
        // With width 1000 and interval 1000 the label rises from 1000 to 930 in 14 calls, holds
        // while counter counts to 4, then drops to 1005; text bounds are measured only while
        // rising.
        if (3 < counter / (VisualizerVer1.captureInterval / 1000)) {
            if (posY < width + 1) {
                posY += 5;
                VisualUtils.logDebug("add top");
            }
        } else {
            if (posY > width * 0.93f) {
                VisualUtils.logDebug("lowing top");
                posY -= 5;
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
            } else {
                counter++;
                VisualUtils.logDebug("adding time counter");
            }
        }
        canvas.drawRect(width / 2f - (textBounds.width() / 2f) * 1.2f, posY,
                width / 2f + (textBounds.width() / 2f) * 1.2f, posY + (textBounds.height() * 3), p);
        canvas.drawText(text, width / 2f, (textBounds.height() + posY * 1.02f), textPaint);
    }

}
