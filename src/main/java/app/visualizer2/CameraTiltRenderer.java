/*
 * Draws audio levels as a ring of radial bars that is tilted and spun in 3D by an
 * android.graphics.Camera matrix. update passes spectrum values to smoothWaveform, which eases
 * each height in barHeights toward the new level. draw then advances the spin angle, rebuilds the
 * Camera matrix and, for each segment, strokes an outward bar and a fainter inward mirror bar.
 * Frame timing comes from the static MainVisualizer.timeScale, which the constructor and configure
 * recompute from VisualizerVer1.captureInterval.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Camera;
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

public class CameraTiltRenderer extends BaseRenderer {
    /**
     * Holds a position and a velocity for each bar, addressed by posIndex and velIndex and
     * advanced by updatePhysics; allocate replaces it with zeros.
     */
    float[][] barStates;
    /**
     * Holds the smoothed level of each segment; smoothWaveform writes it and draw reads it.
     */
    float[] barHeights;
    private float threshold = 50f;
    private int step = 5;
    private int velIndex = 1;
    private int posIndex = 0;
    Context context;
    Paint mirrorPaint;
    /**
     * Holds the width scale last taken from MainVisualizer.widthScale; it starts at 1 and
     * multiplies the radius, the stroke width and the bar lengths.
     */
    private float zoom5;
    Camera camera;
    Matrix matrix;
    /**
     * Extra canvas scale; draw pulls it back toward 1 by a tenth of the excess on each frame.
     */
    float pulseScale = 1f;

    public CameraTiltRenderer(Context context_, int screenHeight, int screenWidth, float size, int segment_count, AnimationParams animator_) {
        super();
        // timeScale is static, so every renderer shares it; for example, a captureInterval of 1000
        // gives 50.
        MainVisualizer.timeScale = 50000.0F / VisualizerVer1.captureInterval;
        this.config = new BoardConfig(screenWidth, screenWidth, screenHeight, screenHeight, 0xff, 0xff, size, size, animator_);
        this.zoom5 = 1;
        this.context = context_;
        // colors must exist before initPaint, which reads colors.color.
        this.colors = new ColorScheme();
        // initPaint must come before configure, because allocate sets the stroke width on paint
        // and mirrorPaint and would fail on null paints.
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

        // The stroke width is recomputed only when sizeScale leaves 1 or returns to it, and zoom5
        // follows widthScale at those moments; with radius 300, count 60, zoom 1 and zoom5 1, the
        // width is 300 / 90 ≈ 3.33.
        if (MainVisualizer.sizeScale != 1 && this.zoom5 == 1) {
            this.zoom5 = MainVisualizer.widthScale;
            this.strokeWidth = this.config.radius * this.zoom5 / (this.count * gapFactor) * this.zoom;
            this.paint.setStrokeWidth(this.strokeWidth);
            this.mirrorPaint.setStrokeWidth(this.strokeWidth);
        }else if (MainVisualizer.sizeScale == 1 && this.zoom5 != 1) {
            this.zoom5 = MainVisualizer.widthScale;
            this.strokeWidth = this.config.radius * this.zoom5 / (this.count * gapFactor) * this.zoom;
            this.paint.setStrokeWidth(this.strokeWidth);
            this.mirrorPaint.setStrokeWidth(this.strokeWidth);
        }


        // count * strokeWidth reduces to radius * zoom5 * zoom / 1.5, so with radius 300 on a
        // 1000-wide canvas this ratio is 200 / 1000 = 0.2, and it scales every bar length.
        float normalizedWidth = computeTotalWidth() / (canvas.getWidth() * this.zoom5);

        // A zero sizeFactor is treated as 1, so the bars keep their length.
        if (this.sizeFactor == 0.0f){
            this.sizeFactor = 1.0f;
        }
        canvas.save();

        float radius = this.config.radius * this.zoom5;

        // The scale is about the origin before the translate; 1.04 decays to 1.036 and then to
        // 1.0324.
        if (pulseScale > 1f) {
            canvas.scale(pulseScale, pulseScale, 0f, 0f);
            pulseScale -= (pulseScale - 1f) * 0.1f;
        }

        // Setting the alpha each frame replaces the alpha of 30 that initPaint gives the mirror
        // paint.
        this.mirrorPaint.setAlpha(100);
        this.mirrorPaint.setStrokeWidth(this.strokeWidth);

        // This moves the Z rotation forward once per frame, before setTilt reads decay.
        stepRotation(1);
        setTilt(padLeft, padTop, this.decay);
        // The translate comes before the concat, so the tilt pivots on the ring centre, which is
        // the configured centre shifted by the touch offset and scaled by sizeScale.
        canvas.translate(MainVisualizer.sizeScale * (BaseBoard.touchX + this.config.centerX), MainVisualizer.sizeScale * (BaseBoard.touchY + this.config.centerY));

        canvas.concat(matrix);
        this.paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < this.count; i++) {

                if (this.barHeights != null) {
                    float length = this.barHeights[i] * this.zoom5 * normalizedWidth * this.sizeFactor * this.strokeScale;
                    float lineLength = length;
                    // In modes 1 and 2, bars past the halfway point repeat the first half; with
                    // count 60, bar 40 uses barHeights[10], while bar 30 keeps its own value.
                    if (this.mode == 1) {
                        if (i > this.count / 2) {
                            lineLength = (this.barHeights[i - (this.count / 2)] * this.zoom5) * normalizedWidth * this.sizeFactor * this.strokeScale;
                        }
                    }
                    else if (this.mode == 2) {
                        if (i > this.count / 2) {
                            lineLength = (this.barHeights[i - (this.count / 2)] * this.zoom5) * normalizedWidth * this.sizeFactor * this.strokeScale;
                        }
                    }

                    // The bar angle in degrees is i * reflection + startOffset.
                    double cos = Math.cos(Math.toRadians((i * this.reflection) + this.startOffset));
                    double sin = Math.sin(Math.toRadians((i * this.reflection) + this.startOffset));
                    float outer = radius + lineLength + (this.strokeWidth / 3.0f);
                    float innerRadius = radius * 0.9f;
                    // The mirror bar starts at 90% of the radius and grows inward by 90% of the
                    // bar length.
                    float inner = innerRadius - lineLength * 0.9f + (this.strokeWidth / 3.0f);
                    //front
                    canvas.drawLine((float) (radius * cos), (float) (radius * sin), (float) (outer * cos), (float) (outer * sin), this.paint);
                    //back
                    canvas.drawLine((float) (innerRadius * cos), (float) (innerRadius * sin), (float) (inner * cos), (float) (inner * sin), this.mirrorPaint);

                }
        }
        canvas.restore();

    }

    @Override
    public void allocate() {
        // Besides sizing the stroke, allocate zeroes both arrays, so any change of configuration
        // clears the smoothed history.
        strokeWidth = config.radius / (count * gapFactor) * this.zoom;
        paint.setStrokeWidth(strokeWidth);
        mirrorPaint.setStrokeWidth(strokeWidth);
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
            // Bin 0 is replaced by half of bin 1, and bins above count / 3 are doubled; with count
            // 60, bin 25 becomes fft[25] * 2.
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

            // Each frame closes 0.3 of the gap, scaled by 50000 / captureInterval; at a
            // captureInterval of 50000, a height of 0 and a value of 10 give 3.
            if (dbValue < barHeights[i]) {
                barHeights[i] -= (barHeights[i] - dbValue) * smoothingRate *  (50000.0F / VisualizerVer1.captureInterval);
            } else if (dbValue > barHeights[i]) {
                barHeights[i] += (dbValue - barHeights[i]) * smoothingRate *  (50000.0F / VisualizerVer1.captureInterval);
            } else {
                barHeights[i] = dbValue;
            }
        }

    }

    public float computeTotalWidth() {
        return count * strokeWidth;
    }

    public void applyGravity(int i) {
        // Gravity lowers the velocity by one timeScale for each step.
        barStates[i][velIndex] -= 1.0f * MainVisualizer.timeScale;
    }

    public void initPaint() {
        mode = 0;
        matrix = new Matrix();
        filtered = true;
        screenWidth = VisualUtils.getScreenWidth(context);
        paint = new Paint();
        paint.setColor(colors.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // mirrorPaint copies the colour, cap, antialias and width of paint, then gets its own
        // alpha and sweep shader.
        mirrorPaint = new Paint(paint);
        mirrorPaint.setAlpha(30);
        applySweepShader(mirrorPaint);
    }

    public void stepRotation(int step) {
        if (step == 1) {
            // With a captureInterval of 1000, the angle grows by 60 / 1 * 0.3 = 18 degrees per
            // frame.
            this.decay += 60.0f / (VisualizerVer1.captureInterval / 1000.0f) * 0.3f ;
        }
    }

    public void updatePhysics() {
        try {
            for (int i = 0; i < count; i++) {
                float pos = barStates[i][posIndex];
                // Only bars that are above zero or still rising move; for example, with timeScale
                // 1, position 5 and velocity 2 become position 7 and velocity 1.
                if (pos > 0 || barStates[i][velIndex] > 0) {
                    // When the next position would fall below 1, the bar rests at 0 and its
                    // velocity is left as it is.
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

    int screenWidth, screenHeight;

    public void applySweepShader(Paint paint) {
        if (paint == null) return;
        int[] colors = new int[]{
                Color.RED,
                Color.YELLOW,
                Color.GREEN,
                Color.BLUE
        };
        paint.setShader(new SweepGradient(
                0f, 0f, // center of sweep, at the ring centre after the canvas translate
                colors,
                null
        ));

    }

    public void setTilt(float yzAxis, float zzAxis, float rotAngle) {
        this.padLeft = yzAxis;
        // A fresh Camera starts from no rotation, so the three angles are absolute each frame
        // rather than added to the last frame's.
        this.camera = new Camera();
        this.camera.rotateY(yzAxis);
        this.camera.rotateX(zzAxis);
        this.camera.rotateZ(rotAngle);
        // The combined rotation goes into matrix, which draw concatenates onto the canvas.
        this.camera.getMatrix(this.matrix);
    }
}
