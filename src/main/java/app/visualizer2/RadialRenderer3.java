/*
 * Draws each smoothed bin as a ray pointing out from a circle whose centre is the board origin
 * shifted by the touch offset, with a radius of config.width * scale. Bin i sits at i * reflection
 * + startOffset degrees. update calls smooth, which first calls dispatchAverage to log the
 * upper-bin average and report a fixed speed when it is loud enough, then eases smoothedValues.
 * draw advances the per-bin history pairs, recomputes the stroke width when sizeScale moves to or
 * from 1, and draws one line per bin. The constructor runs initPaint before configure because
 * allocate writes to paint.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.lang.reflect.Array;

import app.animation.AnimationParams;
import app.falling.BoardConfig.SpeedListener;
import app.videoencoder.VisualUtils;
import app.board.BoardConfig;
import app.board.ColorScheme;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class RadialRenderer3 extends BaseRenderer {

    float[] smoothedValues;
    private final float threshold = 50;
    private final int sampleCount = 5;
    private final int valueIndex = 1;
    private final int currentIndex = 0;
    float[][] history;
    private float scale;
    Context context;

    public RadialRenderer3(Context context, int WIDTH2, int HEIGHT2, float width, int num_bars7, AnimationParams animationParams) {
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        // configure overwrites left, top and width straight after.
        this.config = new BoardConfig(HEIGHT2, HEIGHT2, WIDTH2, WIDTH2, 255, 255, width, width, animationParams);
        scale = 1;
        this.context = context;
        initPaint();
        configure(HEIGHT2, WIDTH2, width, num_bars7);
    }

    @Override
    public void update(float[] magnitudes) {
        smooth(magnitudes, true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (colors.enabled) {
            updateHistory();
            super.draw(canvas);
            if (MainVisualizer.sizeScale != 1f && this.scale == 1f) {
                this.scale = MainVisualizer.widthScale;
                // Unlike the other renderers, the paint takes the full slot width here, with no
                // ratio.
                this.strokeWidth = ((this.config.width * this.scale) / ((float) (this.count * this.gapFactor))) * this.zoom;
                this.paint.setStrokeWidth(this.strokeWidth);
            } else if (MainVisualizer.sizeScale == 1f &&
                    this.scale != 1f) {
                this.scale = MainVisualizer.widthScale;
                this.strokeWidth = ((this.config.width * this.scale) / ((float) (this.count * this.gapFactor))) * this.zoom;
                this.paint.setStrokeWidth(this.strokeWidth);
            }
            // This also divides by scale. For example, a 540 px row on a 1080 px canvas at scale 2
            // gives 0.25.
            float maxMagnitudeTemp = getTotalWidth() / (((float) canvas.getWidth()) * this.scale);
            if (this.sizeFactor == 0f) {
                this.sizeFactor = 1f;
            }
            for (int i = 0; i < this.count; i++) {
                if (this.smoothedValues != null) {
                    float barHeight = this.smoothedValues[i] * this.scale * maxMagnitudeTemp * this.sizeFactor * this.strokeScale;
                    // Bins past the midpoint reuse bin count - i. For example, with count 10, i 7
                    // reads bin 3.
                    if (this.mirrored && i > this.count / 2) {
                        barHeight = this.smoothedValues[this.count - i] * this.scale * maxMagnitudeTemp * this.sizeFactor * this.strokeScale;
                    }
                    // circlePositionX and circlePositionZ are the centre's x and y.
                    // circlePositionY holds the circle's radius.
                    float circlePositionX = (((float) BaseBoard.touchX) + this.config.left) * this.scale;
                    float circlePositionY = this.config.width * this.scale;
                    float circlePositionZ = (((float) BaseBoard.touchY) + this.config.top) * this.scale;
                    // Each bar is a ray from the circle's edge outwards.
                    double x = ((double) circlePositionX) + (((double) circlePositionY) * Math.cos(Math.toRadians(i * this.reflection + this.startOffset)));
                    double y = ((double) circlePositionZ) + (((double) circlePositionY) * Math.sin(Math.toRadians(i * this.reflection + this.startOffset)));
                    // The extra strokeWidth / 3 means a silent bin still draws a short
                    // round-capped stub.
                    float circlePositionYLong = circlePositionY + barHeight + (this.strokeWidth / 3f);
                    double x2 = ((double) circlePositionX) + (((double) (circlePositionYLong)) * Math.cos(Math.toRadians(i * this.reflection + this.startOffset)));
                    double y2 = ((double) circlePositionZ) + (((double) (circlePositionYLong)) * Math.sin(Math.toRadians(i * this.reflection + this.startOffset)));
                    canvas.drawLine((float) x, (float) y, (float) x2, (float) y2, this.paint);
                }
            }
        }
    }

    @Override
    public void allocate() {
        // gapFactor 1.5 narrows slots. For example, 300 / (60 * 1.5) is about 3.33.
        this.strokeWidth = this.config.width / (this.count * this.gapFactor) * this.zoom;
        this.paint.setStrokeWidth(this.strokeWidth);
        this.smoothedValues = new float[this.count];
        // Builds a count by 2 float array, starting at zero.
        this.history = (float[][]) Array.newInstance(Float.TYPE, new int[]{this.count, 2});
    }


    @Override
    public void setListener(SpeedListener listener2) {
        this.listener = listener2;
    }

    @Override
    public void configure(int i, int i2, float f, int i3) {
        // Arguments map to left, top, width and count, and allocate resets all bin state.
        this.gapFactor = 1.5f;
        this.config.left = i;
        this.count = i3;
        this.config.top = i2;
        this.config.width = f;
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        allocate();
    }

    /**
     * magnitudes is read from index 0 without spread and needs count entries. Falling bins close
     * 30% of the gap. Rising bins above 20 jump straight to the input, while bins up to 20 close
     * half.
     */
    public void smooth(float[] magnitudes, boolean reverse) {
        dispatchAverage(magnitudes);
        for (int i = 0; i < this.count; i++) {
            float magnitude = magnitudes[i];
            if (magnitude < this.smoothedValues[i]) {
                this.smoothedValues[i] -= (this.smoothedValues[i] - magnitude) * 0.3;
            } else if (magnitude > this.smoothedValues[i]) {
                if (i > 20) {
                    this.smoothedValues[i] = magnitude;
                } else {
                    this.smoothedValues[i] += (magnitude - this.smoothedValues[i]) * 0.5;
                }
            } else {
                this.smoothedValues[i] = magnitude;
            }
        }
    }

    /**
     * The average covers indices 40 and up and is truncated before the test. The listener receives
     * the constant 10, not the average. For example, 20 bins summing to 250 give 12, which reports
     * 10. The truncated average is logged on every call.
     */
    public void dispatchAverage(float[] magnitudes) {
        float avg = 0f;
        for (int i = 40; i < magnitudes.length; i++) {
            avg += magnitudes[i];
        }
        if ((int) (avg / (magnitudes.length - 40)) >= 10) {
            this.listener.onSpeedChanged(10f);
        }
        VisualUtils.logInt((int) (avg / ((float) (magnitudes.length - 40))));
    }

    public float getTotalWidth() {
        return ((float) this.count) * this.strokeWidth;
    }

    public void decayHistory(int i2) {
        // Lowers slot valueIndex by timeScale.
        this.history[i2][this.valueIndex] = this.history[i2][this.valueIndex] - (MainVisualizer.timeScale * 1f);
    }


    public void initPaint() {
        // Leaves mode and strokeWidth at their defaults. allocate sets the stroke later.
        this.mirrored = false;
        colors = new ColorScheme();
        this.paint = new Paint();
        this.paint.setColor(this.colors.color);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(MainVisualizer.featureEnabled);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * For each active bin, slot currentIndex gains valueIndex * timeScale and valueIndex then
     * drops by timeScale. It snaps to 0 once the sum is below 1. Any exception silently ends this
     * frame's pass.
     */
    public void updateHistory() {
        try {
            for (int i = 0; i < this.count; i++) {
                if (this.history[i][this.currentIndex] > 0f || this.history[i][this.valueIndex] > 0f) {
                    if ((this.history[i][this.valueIndex] * MainVisualizer.timeScale) + this.history[i][this.currentIndex] < 1f) {
                        this.history[i][this.currentIndex] = 0f;
                    } else {
                        this.history[i][this.currentIndex] = this.history[i][this.currentIndex] + (this.history[i][this.valueIndex] * MainVisualizer.timeScale);
                        decayHistory(i);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
