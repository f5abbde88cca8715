/*
 * Draws one filled circle at the board centre, shifted by the shared touch offset, whose radius
 * pulses outward when the upper bins of the input are loud and shrinks back every frame. update
 * passes magnitudes to smooth, which first calls dispatchPeak to report the average to the
 * listener and grow the pulse radius, then eases smoothedValues bin by bin. draw reads the static
 * scale values in MainVisualizer, recomputes the stroke width only when sizeScale moves to or from
 * 1, then paints the centre marker and the circle. The constructor calls initPaint before
 * configure because allocate writes the stroke width into paint.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.animation.AnimationParams;
import app.falling.BoardConfig.SpeedListener;
import app.board.BoardConfig;
import app.board.ColorScheme;
import app.marker.CenterMarker;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class CircleRenderer extends BaseRenderer {

    float[] smoothedValues;
    private final float threshold = 50;
    private final int lowIndex = 5;
    private final int highIndex = 1;
    private final int zeroIndex = 0;
    public boolean enabled = false;
    public boolean showLeft = false;
    public boolean showRight = false;
    public boolean boostHighBins = true;

    public boolean showCenter = true;
    public float strokeRatio;
    private float scale;
    Context context;
    CenterMarker centerMarker;
    float widthRatio = 1;

    public CircleRenderer(Context context, int width, int height, float objectWidth, int count, AnimationParams animationParams) {
        // timeScale is a shared static that every renderer resets. For example, a captureInterval
        // of 1000 gives 50000 / 1000 = 50 decay units per frame.
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        config = new BoardConfig(height, height, width, width, 255, 255, objectWidth, objectWidth, animationParams);
        scale = 1;
        this.context = context;
        initPaint();
        // The marker position is computed here as ints and passed in once. It reuses this
        // renderer's paint, so initPaint must run first.
        centerMarker = new CenterMarker((int) (BaseBoard.touchX + config.left + config.width / 2),
                (int) (BaseBoard.touchY + config.top + config.height / 2),
                paint);
        configure(height, width, objectWidth, count);
    }

    @Override
    public void update(float[] magnitudes) {
        smooth(magnitudes, true);
    }

    float radius;

    @Override
    public void draw(Canvas canvas) {
        // Float division. For example, a 540 px row on a 1080 px canvas gives 0.5. It is computed
        // even when the colour scheme is disabled.
        widthRatio = getTotalWidth() / canvas.getWidth();
        if (!colors.enabled) return;
        super.draw(canvas);
        // The pulse radius shrinks back towards zero each frame.
        if (radius >= 0) radius -= ((radius + 10) / 10) * 1 * MainVisualizer.timeScale;

        // The cached scale only changes on a transition: sizeScale leaving 1 while scale is still
        // 1, or sizeScale returning to 1 while scale is not. Between transitions the stroke width
        // is not recomputed.
        if (MainVisualizer.sizeScale != 1f && scale == 1f) {
            scale = MainVisualizer.widthScale;
            strokeWidth = scale * config.width / (count * gapFactor) * zoom;
            paint.setStrokeWidth(strokeWidth * strokeRatio);
        } else if (MainVisualizer.sizeScale == 1f && scale != 1f) {
            scale = MainVisualizer.widthScale;
            strokeWidth = scale * config.width / (count * gapFactor) * zoom;
            paint.setStrokeWidth(strokeWidth * strokeRatio);
        }

        if (sizeFactor == 0) sizeFactor = 1;
        centerMarker.draw(canvas);
        paint.setColor(colors.color);
        // For example, width 200, pulse 20 and scale 1 give a radius of (200 + 4 + 20) / 2 = 112.
        // A negative pulse makes the circle smaller than the base size.
        canvas.drawCircle(
                scale * (config.left + BaseBoard.touchX + config.width / 2),
                scale * (config.top + BaseBoard.touchY + config.height / 2),
                (config.width + 4 + radius) / 2 * scale,
                paint);
    }


    @Override
    public void allocate() {
        // Each bin gets a slot of width / (count * gapFactor) * zoom. For example, 300 / 60 = 5,
        // so the paint stroke is 5 * 0.25 = 1.25.
        strokeWidth = config.width / (count * gapFactor) * zoom;
        paint.setStrokeWidth(strokeWidth * strokeRatio);
        smoothedValues = new float[count];
    }


    @Override
    public void setListener(SpeedListener listener2) {
        this.listener = listener2;
    }

    @Override
    public void configure(int i, int i2, float f, int i3) {
        this.gapFactor = 1f;
        this.config.left = i;
        this.count = i3;
        this.config.top = i2;
        this.config.width = f;
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        allocate();
    }

    /**
     * fArr must hold at least count + spread entries. Falling bins close 20% of the gap. Rising
     * bins 0 to 6 close 10% and the higher bins close 30%. Above bin 30, with boostHighBins set,
     * the factor is 4.5, which overshoots: 0 rising to a magnitude of 10 becomes 45.
     */
    public void smooth(float[] fArr, boolean z) {
        dispatchPeak(fArr);

        for (int i = 0; i < this.count; i++) {
            float magnitude = fArr[i + this.spread];

            if (magnitude < this.smoothedValues[i]) {
                this.smoothedValues[i] -= (this.smoothedValues[i] - magnitude) * 0.2;
            } else if (magnitude > this.smoothedValues[i]) {
                if (i > 6) {
                    this.smoothedValues[i] +=
                            (magnitude - this.smoothedValues[i]) * 0.3 *
                                    ((boostHighBins && i > 30) ? 15f : 1f);
                } else {
                    this.smoothedValues[i] += (magnitude - this.smoothedValues[i]) * 0.1;
                }
            } else {
                this.smoothedValues[i] -= (this.smoothedValues[i] - magnitude) * 0.30;
            }
        }
    }

    /**
     * The average covers indices 10 and up and is truncated to an int. The listener hears it once
     * it reaches 1, but the radius only grows from 2 upward. For example, average 4, radius 15 and
     * strokeScale 1 add 4^1.5 * 15 / 30 = 4, so a large radius damps further growth.
     */
    public void dispatchPeak(float[] fArr) {
        float avg = 0f;
        for (int i = 10; i < fArr.length; i++) {
            avg += fArr[i];
        }
        if ((int) (avg / (fArr.length - 10)) >= 1) {
            listener.onSpeedChanged(avg / (float) (fArr.length - 10));
            float roundedAvg = (int) (avg / (fArr.length - 10));
            if (roundedAvg > 1) {
                radius =
                        (float) (radius + Math.pow(roundedAvg, 1.5) * strokeScale * (15 / (radius + 15)));
            }
        }
    }


    public float getTotalWidth() {
        // Width of the whole row of bin slots. draw divides it by the canvas width.
        return count * strokeWidth;
    }

    public void initPaint() {
        // Mode 0 and a quarter-slot stroke. strokeWidth is still its default here, and allocate
        // sets it later.
        mode = 0;
        strokeRatio = 0.25f;
        colors = new ColorScheme();
        paint = new Paint();
        paint.setColor(colors.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setStrokeWidth(strokeWidth * strokeRatio);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void updateStrokeWidth() {
        // Reapplies the stroke to the paint after strokeRatio or strokeWidth is changed from
        // outside.
        paint.setStrokeWidth(strokeWidth * strokeRatio);
    }

}
