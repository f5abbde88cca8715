/*
 * Draws the spectrum as a polyline joining the tops of the smoothed bins, with optional vertical
 * stems, dots and a baseline, starting at the board origin shifted by the touch offset. update
 * calls smooth, which reports the loudest of the first eight bins to the listener and then eases
 * smoothedValues. draw uses getBarHeight, getX and getBaseY for each point and its right
 * neighbour, so mode mapping and spacing apply to both ends of every segment. With mirrored4 the
 * line and dots go toward larger y and no stems are drawn. The constructor runs initPaint before
 * configure because allocate writes to paint.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.animation.AnimationParams;
import app.falling.BoardConfig.SpeedListener;
import app.board.BoardConfig;
import app.board.ColorScheme;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class PeakLineRenderer extends BaseRenderer {

    float[] smoothedValues;
    private float scale;
    Context context;
    public boolean showBottomDot = false;
    public boolean showTopDot = false;
    public boolean boostHighBins = true;

    public boolean mirrored4 = false;
    public boolean connectPoints = true;
    public float strokeRatio;
    public boolean showBaseline = true;
    public boolean trimEnds = true;

    public PeakLineRenderer(Context context, int canvasWidth, int canvasHeight, float width, int numBars, AnimationParams animationParams) {
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        // configure overwrites left, top and width of this config straight after.
        this.config = new BoardConfig(canvasHeight, canvasHeight, canvasWidth, canvasWidth, 255, 255, width, width, animationParams);
        scale = 1;
        this.context = context;
        initPaint();
        configure(canvasHeight, canvasWidth, width, numBars);
    }

    @Override
    public void update(float[] magnitudes) {
        smooth(magnitudes, true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!colors.enabled) return;

        super.draw(canvas);

        // The scale and stroke are recomputed only when sizeScale moves to or from 1.
        if (MainVisualizer.sizeScale != 1f && scale == 1f) {
            scale = MainVisualizer.widthScale;
            strokeWidth = (scale * config.width) / (count * gapFactor) * zoom;
            paint.setStrokeWidth(strokeWidth * strokeRatio);
        } else if (MainVisualizer.sizeScale == 1f && scale != 1f) {
            scale = MainVisualizer.widthScale;
            strokeWidth = (scale * config.width) / (count * gapFactor) * zoom;
            paint.setStrokeWidth(strokeWidth * strokeRatio);
        }

        if (sizeFactor == 0) sizeFactor = 1;
        // This is the fraction of the canvas width used by the row. For example, 540 / 1080 halves
        // every height.
        float maxMagnitudeTemp = getTotalWidth() / canvas.getWidth();

        for (int i = 0; i < count; i++) {
            if (smoothedValues == null) continue;

            // Both ends are zeroed on the first and last pass, so the line meets the baseline.
            // This writes into smoothedValues, so the next smooth call eases those bins up from 0
            // again.
            if ((i == 0 || i == count - 1) && trimEnds) {
                smoothedValues[0] = 0;
                smoothedValues[count - 1] = 0;
            }

            float barHeight = getBarHeight(i, mode, maxMagnitudeTemp);
            float xPos = getX(i);
            float baselineY = getBaseY();

            // The baseline sits inside the loop, so it is redrawn on identical coordinates for
            // every bin. It spans 98% of the row at 0.97 of baselineY.
            if (showBaseline) {
                float startX = (((float) BaseBoard.touchX) + this.config.left) * scale;
                canvas.drawLine(
                        startX,
                        baselineY * 0.97f,
                        startX + getTotalWidth() * 0.98f,
                        baselineY * 0.97f,
                        paint
                );
            }

            if (mirrored4) {
                if (showTopDot) {
                    canvas.drawPoint(xPos,
                            baselineY +
                                    barHeight + BaseBoard.canvasHeight * 0.02f * scale,
                            paint);
                }
                // The bounds check stops before the last bin. The neighbour's height also goes
                // through getBarHeight, so mirrored modes shape the line too.
                if (connectPoints && i < smoothedValues.length - 1) {
                    float nextBarHeight = getBarHeight(i + 1, mode, maxMagnitudeTemp);
                    canvas.drawLine(xPos,
                            baselineY +
                                    barHeight + BaseBoard.canvasHeight * 0.001f * scale, getX(i + 1),
                            baselineY +
                                    nextBarHeight + BaseBoard.canvasHeight * 0.001f * scale, paint);
                }

            } else {
                // The segment is lifted by 0.1% of canvasHeight * scale above the bar tops.
                if (connectPoints && i < smoothedValues.length - 1) {
                    float nextBarHeight = getBarHeight(i + 1, mode, maxMagnitudeTemp);
                    canvas.drawLine(xPos,
                            baselineY - BaseBoard.canvasHeight * 0.001f * scale -
                                    barHeight, getX(i + 1),
                            baselineY - BaseBoard.canvasHeight * 0.001f * scale -
                                    nextBarHeight, paint);
                }

                if (showBottomDot) {
                    canvas.drawPoint(xPos,
                            baselineY - BaseBoard.canvasHeight * 0.02f * scale -
                                    barHeight, paint);
                }
                // The stem runs from the baseline up to the bar top.
                canvas.drawLine(xPos,
                        baselineY, xPos,
                        baselineY - barHeight, paint);
            }

        }
    }

    @Override
    public void allocate() {
        // The slot is width / (count * gapFactor) * zoom. For example, 300 / 60 = 5, so the stroke
        // is 1.25 at ratio 0.25.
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
        // Arguments map to left, top, width and count. smoothedValues is reallocated, so smoothing
        // restarts.
        gapFactor = 1;
        this.config.left = i;
        this.count = i3;
        this.config.top = i2;
        this.config.width = f;
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        allocate();
    }

    /**
     * fArr needs count + spread entries. Falling bins close 20% of the gap, and rising bins 0 to 6
     * close 10%. Higher bins close 30%, or 4.5 times the gap above bin 30 with boostHighBins set,
     * so 0 rising to 10 becomes 45.
     */
    public void smooth(float[] fArr, boolean z) {
        dispatchPeak(fArr);

        for (int i = 0; i < count; i++) {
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
     * Needs eight entries and reports on every call, including zero.
     */
    public void dispatchPeak(float[] fArr) {
        float maxMagnitude = 0f;

        for (int i = 0; i < 8; i++) {
            maxMagnitude = Math.max(maxMagnitude, fArr[i]);
        }

        this.listener.onSpeedChanged(maxMagnitude);
    }

    // Mode 1 mirrors the first half into the second, mode 2 repeats it.
    public float getBarHeight(int i, int mode, float normFactor) {
        // For example, with count 40 and i 25, mode 1 reads bin 15 and mode 2 reads bin 5. When i
        // is exactly count/2 the bin keeps its own value.
        float barHeight = this.smoothedValues[i] *
                scale * normFactor * sizeFactor * strokeScale;
        if (mode == 1) {
            if (i > count / 2) barHeight = this.smoothedValues[count - i] *
                    scale * normFactor * sizeFactor * strokeScale;
        } else if (mode == 2) {
            if (i > count / 2) barHeight = this.smoothedValues[i - (count / 2)] *
                    scale * normFactor * sizeFactor * strokeScale;
        }
        return barHeight;
    }

    public float getX(int i) {
        // Bins are strokeWidth apart, with strokeWidth already including scale after a transition
        // in draw.
        return (((float) BaseBoard.touchX) + this.config.left) * scale + (i * strokeWidth);
    }

    public float getBaseY() {
        // All heights are measured from this y, and smaller y is up the canvas.
        return (((float) BaseBoard.touchY) + this.config.top) * scale;
    }

    public float getTotalWidth() {
        return count * strokeWidth;
    }

    public void initPaint() {
        mode = 0;
        // A quarter-slot stroke. strokeWidth is still default here until allocate runs.
        strokeRatio = 0.25f;
        colors = new ColorScheme();
        this.paint = new Paint();
        paint.setColor(this.colors.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setStrokeWidth(strokeWidth * strokeRatio);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void updateStrokeWidth() {
        // Reapplies the stroke after outside changes to strokeRatio or strokeWidth.
        paint.setStrokeWidth(strokeWidth * strokeRatio);
    }
}
