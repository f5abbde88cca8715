/*
 * Draws a row of vertical bars, one per smoothed bin, spaced strokeWidth apart from the board
 * origin shifted by the touch offset, with optional dots beyond the bar ends. update calls smooth,
 * which first calls dispatchPeak to report the loudest of the first eight bins, then eases
 * smoothedValues. Each frame draw advances the per-bin history pairs, recomputes the stroke width
 * when sizeScale moves to or from 1, picks each bar's source bin according to mode, and draws
 * toward larger y, smaller y or both. The constructor runs initPaint before configure because
 * allocate writes to paint.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.animation.AnimationParams;
import app.falling.BoardConfig.SpeedListener;
import app.videoencoder.VisualUtils;
import app.board.BoardConfig;
import app.board.ColorScheme;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class MirrorBarRenderer extends BaseRenderer {

    float[] smoothedValues;
    private final float threshold = 50;
    private final int lowIndex = 5;
    private final int highIndex = 1;
    private final int zeroIndex = 0;
    float[][] history;
    private float scale;
    Context context;
    public boolean showBottomDot = false;
    public boolean showTopDot = false;
    public boolean upOnly = false;
    public float strokeRatio;

    public MirrorBarRenderer(Context context, int width, int height, float objectWidth, int count, AnimationParams animationParams) {
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        // configure overwrites left, top and width of this config right after.
        config = new BoardConfig(height, height, width, width, 255, 255, objectWidth, objectWidth, animationParams);
        this.scale = 1;
        this.context = context;
        initPaint();
        configure(height, width, objectWidth, count);
    }

    @Override
    public void update(float[] magnitudes) {
        smooth(magnitudes, true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (colors.enabled) {

            // History is advanced before drawing, once per frame.
            updateHistory();
            super.draw(canvas);

            // The stroke width is recomputed only on a sizeScale transition. Each branch also logs
            // the new values.
            if (MainVisualizer.sizeScale != 1f && scale == 1f) {
                scale = MainVisualizer.widthScale;
                strokeWidth = scale * config.width / (count * gapFactor) * zoom;
                paint.setStrokeWidth(strokeWidth * strokeRatio);
                VisualUtils.logDebug("first: " + scale + " " + strokeWidth + " objectProp.width" + config.width + " ");
            } else if (MainVisualizer.sizeScale == 1f && scale != 1f) {
                scale = MainVisualizer.widthScale;
                strokeWidth = scale * config.width / (count * gapFactor) * zoom;
                paint.setStrokeWidth(strokeWidth * strokeRatio);
                VisualUtils.logDebug("sec: " + scale + " " + strokeWidth);
            }

            // This is the fraction of the canvas width that the bar row fills, and it scales every
            // bar height. For example, 540 / 1080 halves the bars.
            float maxMagnitudeTemp = getTotalWidth() / canvas.getWidth();
            if (sizeFactor == 0) sizeFactor = 1;
            for (int i = 0; i < count; i++) {

                if (smoothedValues != null) {
                    float barHeight = smoothedValues[i] * scale * maxMagnitudeTemp * sizeFactor * strokeScale;
                    // Mode 1 maps i above count/2 to count - i, and mode 2 maps it to i - count/2.
                    // For example, with count 10 and i 7, mode 1 reads bin 3 and mode 2 reads bin
                    // 2. The bar at i = count/2 keeps its own value.
                    if (mode == 1) {
                        if (i > count / 2)
                            barHeight =
                                    smoothedValues[count - i] * scale * maxMagnitudeTemp * sizeFactor * strokeScale;
                    } else if (mode == 2) {
                        if (i > count / 2) {
                            barHeight =
                                    smoothedValues[i - (count / 2)] * scale * maxMagnitudeTemp * sizeFactor * strokeScale;
                        }
                    }
                    float positionX = (((float) BaseBoard.touchX) + this.config.left) * scale + (i * strokeWidth);
                    float positionY = (((float) BaseBoard.touchY) + this.config.top) * scale;

                    // Dot offsets here are 2% of BaseBoard.canvasHeight without the scale factor.
                    if (inverted) {
                        if (showTopDot) {
                            canvas.drawPoint(positionX,
                                    positionY +
                                            barHeight + BaseBoard.canvasHeight * 0.02f, paint);
                        }
                        canvas.drawLine(positionX,
                                positionY, positionX,
                                positionY + barHeight, paint);

                        if (showBottomDot) {
                            canvas.drawPoint(positionX,
                                    positionY - BaseBoard.canvasHeight * 0.02f -
                                            barHeight, paint);
                        }
                        canvas.drawLine(positionX,
                                positionY, positionX,
                                positionY - barHeight, paint);
                    } else {
                        // With upOnly set the bar extends toward larger y, with the optional
                        // showTopDot past its end. Otherwise it extends toward smaller y, with
                        // showBottomDot.
                        if (upOnly) {

                            if (showTopDot) {
                                canvas.drawPoint(positionX,
                                        positionY +
                                                barHeight + BaseBoard.canvasHeight * 0.02f, paint);
                            }
                            canvas.drawLine(positionX,
                                    positionY, positionX,
                                    positionY + barHeight, paint);
                        } else {
                            if (showBottomDot) {
                                canvas.drawPoint(positionX,
                                        positionY - BaseBoard.canvasHeight * 0.02f -
                                                barHeight, paint);
                            }
                            canvas.drawLine(positionX,
                                    positionY, positionX,
                                    positionY - barHeight, paint);
                        }
                    }

                }
            }
        }
    }

    @Override
    public void allocate() {
        // history is count pairs starting at zero. Each pair is advanced by updateHistory.
        strokeWidth = config.width / (count * gapFactor) * zoom;
        paint.setStrokeWidth(strokeWidth * strokeRatio);
        smoothedValues = new float[count];
        history = new float[count][2];
    }


    @Override
    public void setListener(SpeedListener listener2) {
        this.listener = listener2;
    }

    @Override
    public void configure(int i, int i2, float f, int i3) {
        // Arguments map to left, top, width and count. gapFactor 1 gives each bin a full slot.
        gapFactor = 1f;
        config.left = i;
        count = i3;
        config.top = i2;
        config.width = f;
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        allocate();
    }

    /**
     * fArr needs count + spread entries. Every branch closes half the gap. Rising bins above 30 in
     * mono are multiplied by 5, giving a factor of 2.5, so 0 rising to 10 jumps to 25.
     */
    public void smooth(float[] fArr, boolean z) {
        dispatchPeak(fArr);

        for (int i = 0; i < count; i++) {
            float magnitude = fArr[i + spread];

            if (magnitude < smoothedValues[i]) {
                smoothedValues[i] -= (smoothedValues[i] - magnitude) * 0.5;
            } else if (magnitude > smoothedValues[i]) {
                if (i > 6) {
                    smoothedValues[i] += (magnitude - smoothedValues[i]) * 0.5 * (mono && i > 30 ? 5f : 1f);
                } else {
                    smoothedValues[i] += (magnitude - smoothedValues[i]) * 0.5;
                }
            } else {
                smoothedValues[i] -= (smoothedValues[i] - magnitude) * 0.5;
            }
        }
    }


    /**
     * fArr needs at least eight entries. The listener is called on every update, even when all
     * bins are zero.
     */
    public void dispatchPeak(float[] fArr) {
        float maxMagnitude = 0f;

        for (int i = 0; i < 8; i++) {
            maxMagnitude = Math.max(maxMagnitude, fArr[i]);
        }

        listener.onSpeedChanged(maxMagnitude);
    }

    public float getTotalWidth() {
        return count * strokeWidth;
    }


    public void decayHistory(int i2) {
        // Lowers slot highIndex by timeScale each time it runs.
        history[i2][highIndex] = history[i2][highIndex] - (MainVisualizer.timeScale * 1f);
    }


    public void initPaint() {
        mode = 0;
        // Half the slot width, so bars have visible gaps.
        strokeRatio = 0.5f;
        colors = new ColorScheme();
        paint = new Paint();
        paint.setColor(colors.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setStrokeWidth(strokeWidth * strokeRatio);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * For each active bin, slot zeroIndex gains slot highIndex * timeScale and slot highIndex then
     * drops by timeScale. It snaps to 0 once the sum falls below 1. For example, (10, 2) with
     * timeScale 1 goes to (12, 1), (13, 0), (13, -1), (12, -2) and so on. Any exception ends the
     * pass for this frame silently.
     */
    public void updateHistory() {
        try {
            for (int i = 0; i < count; i++) {
                if (history[i][zeroIndex] > 0 || history[i][highIndex] > 0) {
                    if ((history[i][highIndex] * MainVisualizer.timeScale) + history[i][zeroIndex] < 1f) {
                        history[i][zeroIndex] = 0f;
                    } else {
                        history[i][zeroIndex] = history[i][zeroIndex] + (history[i][highIndex] * MainVisualizer.timeScale);
                        decayHistory(i);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
