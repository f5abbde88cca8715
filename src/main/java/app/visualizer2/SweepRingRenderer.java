/*
 * Draws audio levels as a ring of radial bars, each paired with a second bar in a rainbow sweep
 * gradient placed at a fixed 95-degree angle offset instead of startOffset. update passes the
 * spectrum to smoothWaveform, which eases barHeights toward absolute bin values at a fixed rate of
 * 0.3. draw advances the per-bar physics, keeps the stroke width in step with
 * MainVisualizer.widthScale, re-anchors the gradient on the ring centre and strokes the back bar
 * before the front bar. initPaint must run before configure, since allocate sets the stroke width
 * on both paints.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;

import java.lang.reflect.Array;

import app.falling.BoardConfig.SpeedListener;
import app.videoencoder.VisualUtils;
import app.board.BoardConfig;
import app.board.ColorScheme;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;
import app.animation.AnimationParams;

public class SweepRingRenderer extends BaseRenderer {

    /**
     * Holds a position and a velocity for each bar, advanced by updatePhysics and zeroed by
     * allocate.
     */
    float[][] barStates;
    float[] barHeights;
    private float threshold = 50f;
    private int step = 5;
    private int velIndex = 1;
    private int posIndex = 0;
    Context context;
    Paint mirrorPaint;
    /**
     * Holds the width scale taken from MainVisualizer.widthScale; it multiplies the centre, the
     * radius, the stroke width and the bar lengths.
     */
    private float zoom4;
    float pulseScale = 1f;
    /**
     * Holds the screen size read in initPaint, which places the gradient and lets draw shift it.
     */
    int screenWidth, screenHeight;

    public SweepRingRenderer(Context context_, int screenHeight, int screenWidth, float size, int segment_count, AnimationParams animator_) {
        super();
        // The static shared timeScale is 50000 / captureInterval.
        MainVisualizer.timeScale = 50000.0F / VisualizerVer1.captureInterval;
        this.config = new BoardConfig(screenWidth, screenWidth, screenHeight, screenHeight, 0xff, 0xff, size, size, animator_);
        this.zoom4 = 1;
        this.context = context_;
        this.colors = new ColorScheme();
        initPaint();
        configure(screenWidth, screenHeight, size, segment_count);
    }

    @Override
    public void update(float[] vizData) {
        this.smoothWaveform(vizData, true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!this.colors.enabled) {
            return;
        }

        updatePhysics();

        super.draw(canvas);

        // The stroke width of both paints is rebuilt only when sizeScale crosses 1; with radius
        // 300, count 60 and zoom 1, it is 300 / 90 ≈ 3.33.
        if (MainVisualizer.sizeScale != 1 && this.zoom4 == 1) {
            this.zoom4 = MainVisualizer.widthScale;
            this.strokeWidth = this.config.radius * this.zoom4 / (this.count * gapFactor) * this.zoom;
            this.paint.setStrokeWidth(this.strokeWidth);
            this.mirrorPaint.setStrokeWidth(this.strokeWidth);
        }else if (MainVisualizer.sizeScale == 1 && this.zoom4 != 1) {
            this.zoom4 = MainVisualizer.widthScale;
            this.strokeWidth = this.config.radius * this.zoom4 / (this.count * gapFactor) * this.zoom;
            this.paint.setStrokeWidth(this.strokeWidth);
            this.mirrorPaint.setStrokeWidth(this.strokeWidth);
        }

        // This ratio reduces to radius * zoom4 * zoom / 1.5 over the scaled canvas width, for
        // example 200 / 1000 = 0.2.
        float normalizedWidth = computeTotalWidth() / (canvas.getWidth() * this.zoom4);

        // A zero sizeFactor counts as 1, so the bars keep their length.
        if (this.sizeFactor == 0.0f){
            this.sizeFactor = 1.0f;
        }

        canvas.save();
        float cx = (BaseBoard.touchX + this.config.centerX) * this.zoom4;
        float radius = this.config.radius * this.zoom4;
        float cy = (BaseBoard.touchY + this.config.centerY) * this.zoom4;
        // Moves the sweep's centre from the middle of the screen onto the ring.
        Matrix shaderMatrix = new Matrix();
        // A new matrix is built each frame, because the centre follows the touch offset.
        shaderMatrix.setTranslate(cx - screenWidth / 2f, cy - screenHeight / 2f);
        // getShader is non-null here, because initPaint always attaches the sweep gradient.
        this.mirrorPaint.getShader().setLocalMatrix(shaderMatrix);

        // The pulse scales about the ring centre and decays by a tenth of its excess, for example
        // 1.04 to 1.036.
        if (pulseScale > 1f) {
            canvas.scale(pulseScale, pulseScale, cx, cy);
            pulseScale -= (pulseScale - 1f) * 0.1f;
        }

        // Setting the alpha each frame replaces the 30 set in initPaint.
        this.mirrorPaint.setAlpha(100);
        this.mirrorPaint.setStrokeWidth(this.strokeWidth);

        this.paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < this.count; i++) {
            if (this.barHeights != null) {
                float length = (this.barHeights[i] * this.zoom4) * normalizedWidth * this.sizeFactor * this.strokeScale;
                float lineLength = length;
                // When mirrored, bars past the halfway point repeat the first half; with count 60,
                // bar 45 uses barHeights[15].
                if (this.mirrored && i > this.count / 2) {
                    lineLength = ((this.barHeights[i - (this.count / 2)] * this.zoom4) * normalizedWidth * this.sizeFactor) * this.strokeScale;
                }
                // The back bar's angle uses a fixed 95 degrees in place of startOffset, so only
                // the front ring follows startOffset.
                double cosBack = Math.cos(Math.toRadians((i * this.reflection) + 95f));
                double cosFront = Math.cos(Math.toRadians((i * this.reflection) + this.startOffset));
                double sinBack = Math.sin(Math.toRadians((i * this.reflection) + 95f));
                double sinFront = Math.sin(Math.toRadians((i * this.reflection) + this.startOffset));
                // Both bars run from the radius outward by the same length, plus a third of the
                // stroke width.
                float outer = radius + lineLength + (this.strokeWidth / 3.0f);
                // back
                canvas.drawLine((float) (cx + radius * cosBack), (float) (cy + radius * sinBack), (float) (cx + outer * cosBack), (float) (cy + outer * sinBack), this.mirrorPaint);
                // front
                canvas.drawLine((float) (cx + radius * cosFront), (float) (cy + radius * sinFront), (float) (cx + outer * cosFront), (float) (cy + outer * sinFront), this.paint);
            }

        }
        canvas.restore();

    }

    @Override
    public void allocate() {
        strokeWidth = config.radius / (count * gapFactor) * this.zoom;
        paint.setStrokeWidth(strokeWidth);
        mirrorPaint.setStrokeWidth(strokeWidth);
        // allocate zeroes heights and states, so reconfiguring clears earlier levels.
        barHeights = new float[count];
        barStates = (float[][]) Array.newInstance(float.class, new int[]{count, 2});
    }

    @Override
    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    @Override
    public void configure(int newWidth, int newHeight, float newRadius, int segment_count) {
        gapFactor = 1.5f;
        this.config.centerX = newWidth;
        this.count = segment_count;
        this.config.centerY = newHeight;
        this.config.radius = newRadius;
        MainVisualizer.timeScale = 50000.0F / VisualizerVer1.captureInterval;
        allocate();
    }

    /**
     * fft must have at least count entries, and at least two for bin 0.
     */
    public void smoothWaveform(float[] fft, boolean lowCut) {
        for (int i = 0; i < count; i++) {
            // first bin takes half of the next one, upper bins are doubled
            float raw;
            // Bin 0 takes half of bin 1, and bins above count / 3 are doubled.
            if (i == 0) {
                raw = fft[i + 1] / 2.0f;
            } else if (i > count / 3) {
                raw = fft[i] * 2;
            } else {
                raw = fft[i];
            }

            float dbValue = raw;

            // Negative bins are mirrored to their absolute value.
            if (dbValue <0) {
                dbValue = -raw;
            }

            double smoothingRate = 0.3;

            if (dbValue < barHeights[i]) {
                // Unlike the time-scaled easing used elsewhere, this closes a fixed 0.3 of the
                // gap; from 0 toward 10 it reaches 3, then 5.1.
                barHeights[i] -= (barHeights[i] - dbValue) * smoothingRate;
            } else if (dbValue > barHeights[i]) {
                barHeights[i] += (dbValue - barHeights[i]) * smoothingRate;
            } else {
                barHeights[i] = dbValue;
            }
        }

    }

    public float computeTotalWidth() {
        return count * strokeWidth;
    }

    public void applyGravity(int i) {
        // Each physics step lowers the velocity by timeScale.
        barStates[i][velIndex] -= 1.0f * MainVisualizer.timeScale;
    }

    public void initPaint() {
        mirrored = false;
        // The gradient is made around the middle of the screen; draw moves it onto the ring.
        screenWidth = VisualUtils.getScreenWidth(context);
        // The height comes from the display metrics, not from the constructor's screenHeight
        // argument.
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        paint = new Paint();
        paint.setColor(colors.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // mirrorPaint copies paint's settings, then gets a low alpha and the gradient.
        mirrorPaint = new Paint(paint);
        mirrorPaint.setAlpha(30);
        applySweepShader(mirrorPaint);
    }

    public void updatePhysics() {
        try {
            for (int i = 0; i < count; i++) {
                float pos = barStates[i][posIndex];
                // Only bars with a positive position or velocity move; with timeScale 1, position
                // 5 and velocity 2 become position 7 and velocity 1.
                if (pos > 0 || barStates[i][velIndex] > 0) {
                    // A next position below 1 sets the bar to rest at 0.
                    if (barStates[i][velIndex] * MainVisualizer.timeScale + pos < 1) {
                        barStates[i][posIndex] = 0;
                    } else {
                        barStates[i][posIndex] = pos + (barStates[i][velIndex] * MainVisualizer.timeScale);
                        applyGravity(i);
                    }
                }
            }
        } catch (Exception ex) {

        }

    }

    public void applySweepShader(Paint paint) {
        if (paint == null) return;
        int[] colors = new int[]{
                Color.RED,
                Color.YELLOW,
                Color.GREEN,
                Color.BLUE
        };
        // With null positions, the four colours are spread evenly around the sweep.
        paint.setShader(new SweepGradient(
                (float) screenWidth / 2, (float) screenHeight / 2, // center of sweep
                colors,
                null
        ));
    }
}
