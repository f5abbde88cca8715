/*
 * Draws a row of vertical bars whose heights follow an eased copy of the incoming volume bins.
 * update passes each frame's bins to process, which moves the values array toward them, shapes the
 * first five bars and reports a level to the speed listener. draw then reads values, adjusts for
 * the current width scale and draws one rounded line per bar upward from a shared base line. The
 * constructor must run initPaint before configure, because allocate sets the stroke width on the
 * paint. Bar positions come from the static touchX and touchY on BaseBoard plus config.left and
 * config.top, multiplied by scale.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.animation.AnimationParams;
import app.board.BoardConfig;
import app.board.ColorScheme;
import app.falling.BoardConfig.SpeedListener;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class BarWave extends BaseRenderer {
    Context context;
    int offset6 = 5;

    public BarWave(Context context, int height, int width, float strokeWidth, int count, AnimationParams config) {
        // timeScale is a shared static; for example, a captureInterval of 1000 gives 50, and
        // decayPoints multiplies by it.
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        this.config = new BoardConfig(width, width, height, height, 255, 255, strokeWidth, strokeWidth, config);
        scale = 1;
        this.context = context;
        initPaint();
        // The arguments fill configure's left, top and density slots, so config.left starts at
        // width, config.top at height and config.width at strokeWidth.
        configure(width, height, strokeWidth, count);
    }

    @Override
    public void update(float[] volumes) {
        process(volumes, true);
    }

    public float strokeScale8;
    public boolean showDots = false;
    public boolean showLines = false;
    private float scale; // width scale

    public boolean linkPoints = true;
    public boolean drawCurves = false;
    public boolean boostHigh = true;

    public float[] values;
    float[][] points;
    public boolean mirrorEnds = true;
    public boolean fadeBars = true;
    boolean boostTail = false;
    public boolean boostEnds = true;

    @Override
    public void draw(Canvas canvas) {
        if (!colors.enabled)
            return;
        decayPoints();
        super.draw(canvas);
        // The stroke width is recomputed only when sizeScale moves away from 1 or back to it. For
        // example, config.width 1080, count 64, gapFactor 1, zoom 1 and scale 1 give 16.875, which
        // is painted at 0.6 times that, 10.125.
        if (MainVisualizer.sizeScale != 1 && scale == 1) {
            scale = MainVisualizer.widthScale;
            strokeWidth = ((config.width * scale) / (count * gapFactor)) * zoom;
            paint.setStrokeWidth(strokeWidth * strokeScale8);
        } else if (MainVisualizer.sizeScale == 1 && scale != 1) {
            scale = MainVisualizer.widthScale;
            strokeWidth = ((config.width * scale) / (count * gapFactor)) * zoom;
            paint.setStrokeWidth(strokeWidth * strokeScale8);
        }
        if (sizeFactor == 0)
            sizeFactor = 1;
        // ratio compares the width of the bar row with the canvas width: 64 bars of 16.875 on a
        // 1080-wide canvas give 1.
        float ratio = getTotalWidth() / canvas.getWidth();
        for (int i = 0; i < count; i++) {
            if (values == null)
                continue;

            float amp = values[i];
            amp = amp * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale;
            // the last three bars fade out from the bars before them
            if (boostEnds) {
                // All three end bars read values[count - 4]. With count 64, bars 61, 62 and 63 get
                // a half, a fifth and a tenth of bar 60.
                if (i == count - 3)
                    amp = values[i-1] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale / 2f;
                else if (i == count - 2)
                    amp = values[i-2] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale / 5f;
                else if (i == count - 1)
                    amp = values[i-3] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale / 10f;
            }
            // In mirrored mode the right half repeats the left half: with count 64, bar 40 shows
            // values[8]. The end taper then reads values[count - 4 - count/2], which is bar 28.
            if (mirrored && i > count / 2) {
                amp = values[(i - count / 2)] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale;

                if (boostEnds) {
                    if (i == count - 3)
                        amp = (values[i-1- count/2] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale / 2f);
                    else if (i == count - 2)
                        amp = (values[i-2- count/2] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale / 5f);
                    else if (i == count - 1)
                        amp = (values[i-3- count/2] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale / 10f);
                }
            }

            float xPos = getX(i);
            float yPos = getBaseY();

            // Canvas y grows downward, so subtracting amp draws the bar upward from the base line.
            canvas.drawLine(xPos, yPos, xPos, yPos - amp, paint);
        }

    }

    @Override
    public void allocate() {
        // This uses config.width without scale; draw applies the width scale later, once sizeScale
        // changes.
        strokeWidth = ((config.width / (count * gapFactor)) * zoom);
        paint.setStrokeWidth(strokeWidth * strokeScale8);
        // Each row of points holds two floats that decayPoints advances; values gets one slot per
        // bar.
        points = new float[count][2];
        values = new float[count];
    }

    @Override
    public void setListener(SpeedListener listener) {
        this.listener = listener;

    }


    @Override
    public void configure(int left, int top, float density, int count) {
        gapFactor = 1.0f;
        config.left = left;
        this.count = count;
        config.top = top;
        config.width = density;
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        allocate();
    }

    private final int samplePadding = 5;
    private final float baseLength = 50;
    private final int stepSize = 1;
    private final int startIndex = 0;

    /**
     * Bin i is eased into bar i + 5. A bar above its bin drops by a fifth of the gap, so 10
     * heading toward 0 becomes 8. A bar below its bin rises by half the gap, so 0 heading toward
     * 10 becomes 5, and after bin 200 the rise is four times that, 20. Bins whose bar index
     * reaches count throw and are caught, so only bins 0 to count - 6 are used. heap is not read.
     */
    public void process(float[] volumes, boolean heap) {
        reportLevel(volumes);
        float mini = 1;
        float mini2 = 1;
        int slowDownStart = 200;
        for (int i = 0; i < volumes.length; i++) {
            if (i > slowDownStart) {
                mini2 = 4;
            }
            try {
                if(boostTail && i>120)
                    mini = 2;
                if (values[i + offset6] > volumes[i]) {
                    values[i + offset6] -= (values[i + offset6] - volumes[i]) / 5f;
                } else {
                    values[i + offset6] += ((volumes[i] - values[i + offset6]) / 2) * mini * mini2;
                }
            } catch (Exception e) {
            }
        }

        // taper the first bars down from the sixth
        float t = 0.80f;
        // Bars 0 to 4 are never filled from bins, so they are set here: with values[5] at 100 they
        // become 80, 64, 38.4, 23.04 and 11.52.
        values[4] = values[5] * t;
        values[3] = values[4] * t;
        t = 0.6f;
        values[2] = values[3] * t;
        values[1] = values[2] * t;
        t = 0.5f;
        values[0] = values[1] * t;
    }


    /**
     * Averages the bins from index 50 to the end and notifies the listener only when that average,
     * truncated to an int, is at least 10; an average of 9.7 becomes 9 and is dropped.
     */
    public void reportLevel(float[] volumes) {
        float p = 0;
        for (int i = 50; i < volumes.length; i++) {
            p = p + volumes[i];
        }
        p = p / (volumes.length - 50);
        if ((int) p < 10)
            return;
        listener.onSpeedChanged(p);
    }


    /**
     * After draw recomputes it, strokeWidth already includes scale. Bars therefore sit one stroke
     * width apart but are painted at 0.6 of that width, which leaves a visible gap.
     */
    public float getX(int i) {
        return ((BaseBoard.touchX + config.left) * scale) + (i * strokeWidth);
    }

    public float getBaseY() {
        return (BaseBoard.touchY + config.top) * scale;
    }

    /**
     * This means the length of the render.
     *
     * @return count times the stroke width
     */
    public float getTotalWidth() {
        return count * strokeWidth;
    }


    /**
     * Lowers the second column of row p by timeScale, for example by 50 when captureInterval is
     * 1000.
     */
    public void decayPoint(int p) {
        float offset = MainVisualizer.timeScale * 1.0f;
        points[p][1] -= offset;
    }

    /**
     * Sets mode 0 and a 0.6 stroke scale. The stroke width put on the paint here is replaced when
     * configure calls allocate.
     */
    public void initPaint() {
        mode = 0;
        strokeScale8 = 0.6f;

        colors = new ColorScheme();
        paint = new Paint();
        paint.setColor(colors.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setStrokeWidth(strokeWidth * strokeScale8);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Rows with both columns at or below zero are left alone. Otherwise column 0 advances by
     * column 1 times timeScale; if that step would leave column 0 below 1, it is set to 0 and
     * column 1 is not lowered. Any exception is swallowed, so drawing carries on.
     */
    public void decayPoints() {
        try {
            for (int i = 0; i < count; i++) {
                if (points[i][0] > 0 || points[i][1] > 0) {
                    if ((points[i][0] + (points[i][1] * MainVisualizer.timeScale) < 1)) {
                        points[i][0] = 0;
                    } else {
                        points[i][0] += points[i][1] * MainVisualizer.timeScale;
                        decayPoint(i);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Call this after changing strokeWidth or strokeScale8 from outside, since the paint keeps the
     * old width.
     */
    public void updateStroke() {
        paint.setStrokeWidth(strokeWidth * strokeScale8);
    }
}
