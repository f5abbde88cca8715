/*
 * Draws audio levels as bars radiating from a circle centred on BaseBoard's touch point, offset by
 * config width and height. applyFrame reports the loudest of the first eight bands to the listener
 * and eases each stored value towards its level, with a step that depends on how close it already
 * is. It then optionally tapers the tail and smooths the values into smoothed with a centred
 * moving average. draw reads only smoothed. Stroke width follows config.size, count and gapFactor,
 * and is recomputed when MainVisualizer.sizeScale moves to or from 1.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.animation.AnimationParams;
import app.board.BoardConfig;
import app.board.ColorScheme;
import app.falling.BoardConfig.SpeedListener;
import app.sticker.StickerItem;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class RadialRenderer extends BaseRenderer {
    public float[] values;
    /**
     * Null until the first applyFrame, so draw renders no bars before then.
     */
    public float[] smoothed;
    Context context;
    StickerItem visualizerSink;
    public boolean mirrorDots = false, topDots = false, visible = true, connectPoints = false;
    public float strokeFactor;
    /**
     * Passed as factor to smooth, which gives a spread of 2, so each output averages up to five
     * neighbours.
     */
    public int smoothWindow = 4;
    public float ratio = 3f, threshold = 1.2f;
    int offset = 0;
    boolean smoothEdges = true;
    public boolean tailTaper = false;
    private float scale;


    public RadialRenderer(Context context, int height, int width, float size, int count, AnimationParams animationParams, StickerItem sticker) {
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        this.config = new BoardConfig(width, width, height, height, 255, 255, size, size, animationParams);
        this.scale = 1;
        this.context = context;
        this.visualizerSink = sticker;
        this.colors = new ColorScheme();
        initPaint();
        // initPaint runs first because allocate, reached through configure, sets the width on the
        // paint it creates.
        configure(width, height, size, count);
    }

    // centred moving average over about factor values
    public static float[] smooth(float[] input, int factor) {
        // With factor 1 or less the input array itself is returned, not a copy.
        if (factor <= 1)
            return input;
        float[] output = new float[input.length];
        int spread = factor / 2;
        for (int i = 0; i < input.length; ++i) {
            float sum = 0.0f;
            int cnt = 0;
            // The window spans i-spread to i+spread, so factors 4 and 5 both average five values.
            // Neighbours outside the array are skipped and cnt counts only those used, so edges
            // are not pulled towards 0: [0, 0, 10, 0, 0] with factor 4 gives 3.33 at index 0.
            for (int j = i - spread; j <= i + spread; ++j) {
                if (j < 0 || j >= input.length)
                    continue;
                sum += input[j];
                cnt++;
            }
            output[i] = sum / cnt;
        }
        return output;
    }

    @Override
    public void update(float[] levels) {
        applyFrame(levels, true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (colors.enabled) {
            super.draw(canvas);
            // The stroke is recomputed only when sizeScale leaves 1 while scale is 1, or returns
            // to 1 while it is not. For example, size 300, count 100, gapFactor 1, zoom 1 and
            // widthScale 2 give a width of 6 and a paint width of 1.8.
            if (MainVisualizer.sizeScale != 1 && this.scale == 1) {
                this.scale = MainVisualizer.widthScale;
                this.strokeWidth = (this.config.size * MainVisualizer.widthScale / (this.count * this.gapFactor)) * this.zoom;
                // As in allocate, strokeFactor is applied to the paint width.
                this.paint.setStrokeWidth(this.strokeWidth * this.strokeFactor);
            } else if (MainVisualizer.sizeScale == 1 && this.scale != 1) {
                this.scale = MainVisualizer.widthScale;
                this.strokeWidth = (this.config.size * MainVisualizer.widthScale / (this.count * this.gapFactor)) * this.zoom;
                this.paint.setStrokeWidth(this.strokeWidth * this.strokeFactor);
            }
            float xScale = getSpan() / (((float) canvas.getWidth()) * this.scale);
            if (this.sizeFactor == 0.0f) {
                this.sizeFactor = 1.0f;
            }
            canvas.save();

            // The centre is the touch point shifted by config width and height, and the inner
            // radius cY is config.size; both are multiplied by scale.
            float cX = BaseBoard.touchX  + this.config.width;
            float cX0 = cX * this.scale;
            float cY = this.config.size * this.scale;
            float cY0 = (BaseBoard.touchY + this.config.height) * this.scale;
            this.paint.setStyle(Paint.Style.FILL);

            for (int i = 0; i < this.count; i++) {
                if (this.smoothed != null) {
                    // Bar i sits at reflection * i + startOffset degrees, so with reflection 9 and
                    // offset 0, bar 10 points straight down because canvas y grows downward. A
                    // silent bar still shows a strokeWidth/3 stub.
                    float amplitude = this.smoothed[i] * MainVisualizer.sizeScale * xScale * this.sizeFactor * this.strokeScale;
                    // The last three bars reuse smoothed[count-4] at a half, a fifth and a tenth
                    // of its height, on top of the taper applyFrame already put into values.
                    if (this.tailTaper) {
                        if (i == this.count - 3) {
                            amplitude = this.smoothed[i - 1] * MainVisualizer.sizeScale * xScale * this.sizeFactor * this.strokeScale / 2f;
                        } else if (i == this.count - 2) {
                            amplitude = this.smoothed[i - 2] * MainVisualizer.sizeScale * xScale * this.sizeFactor * this.strokeScale / 5f;
                        } else if (i == this.count - 1) {
                            amplitude = this.smoothed[i - 3] * MainVisualizer.sizeScale * xScale * this.sizeFactor * this.strokeScale / 10f;
                        }
                    }
                    // In mirrored mode bar count/2 + k copies slot k.
                    if (this.mirrored && i > this.count / 2) {
                        amplitude = (this.smoothed[i - (this.count / 2)] * MainVisualizer.sizeScale) * xScale * this.sizeFactor * this.strokeScale;
                        if (this.tailTaper) {
                            if (i == this.count - 3) {
                                amplitude = ((this.smoothed[(i - 1) - (this.count / 2)] * MainVisualizer.sizeScale) * xScale) * this.sizeFactor * this.strokeScale / 2f;
                            } else if (i == this.count - 2) {
                                amplitude = ((this.smoothed[(i - 2) - (this.count / 2)] * MainVisualizer.sizeScale) * xScale) * this.sizeFactor * this.strokeScale / 5f;
                            } else if (i == this.count - 1) {
                                amplitude = ((this.smoothed[(i - 3) - (this.count / 2)] * MainVisualizer.sizeScale) * xScale) * this.sizeFactor * this.strokeScale / 10f;
                            }
                        }
                    }
                    // radial bar from the circle outwards by the amplitude
                    canvas.drawLine(
                            (float) (cX0 + (cY) * Math.cos(Math.toRadians(this.reflection * i + this.startOffset))),
                            (float) (cY0 + (cY) * Math.sin(Math.toRadians(this.reflection * i + this.startOffset))),
                            (float) (cX0 + (cY + amplitude + (strokeWidth / 3)) * Math.cos(Math.toRadians(this.reflection * i + this.startOffset))),
                            (float) (cY0 + (cY + amplitude + (strokeWidth / 3)) * Math.sin(Math.toRadians(this.reflection * i + this.startOffset))),
                            this.paint);
                }
            }
            canvas.restore();
        }

    }

    @Override
    public void allocate() {
        this.strokeWidth = (this.config.size / ((float) this.count * this.gapFactor)) * this.zoom;
        this.paint.setStrokeWidth(this.strokeWidth * this.strokeFactor);
        // values always has 500 slots whatever count is, and smoothed is rebuilt only by
        // applyFrame.
        this.values = new float[500];
    }

    @Override
    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    @Override
    public void configure(int w, int h, float size, int count) {
        this.gapFactor = 1.0f;
        this.config.width = w;
        this.count = count;
        this.config.height = h;
        this.config.size = size;
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        allocate();
    }

    public void applyFrame(float[] levels, boolean useAnimatedSize) {
        notifyLevel(levels);

        float timeScale = 1f;
        float scale = 1f;
        // close to the target the values move in steps of a tenth, otherwise by ratio
        for (int i = 0; i < levels.length; i++) {
            if (i > 140)
                timeScale = 3f;
            // Bands past slot 499 throw and are caught, which leaves values unchanged.
            try {
                if (smoothEdges == true && i > 120)
                    scale = 2f;
                // With threshold 1.2 and ratio 3, a value of 11 heading to level 10 drops to 10.9,
                // and a value of 20 drops to 16.67. A value of 9 heading to 10 rises to 9.1, and a
                // value of 5 rises to 6.67 below band 120. Rising steps double past band 120 and
                // are six times larger past band 140.
                if (values[i + offset] > levels[i]) {
                    if (values[i + offset] < threshold * levels[i])
                        values[i + offset] -= (values[i + offset] - levels[i]) / 10;
                    else
                        values[i + offset] -= (values[i + offset] - levels[i]) / ratio;
                } else {
                    if (values[i + offset] * threshold > levels[i])
                        values[i + offset] += ((levels[i] - values[i + offset]) / 10) * timeScale * scale;
                    else
                        values[i + offset] += ((levels[i] - values[i + offset]) / ratio) * timeScale * scale;
                }
            } catch (Exception e) {
            }
        }
        if (tailTaper) {
            // Slot count-3 takes half of slot count-4, slot count-2 a fifth of slot count-5, and
            // the last slot 0, so count must be at least 5.
            this.values[this.count - 3] = this.values[this.count-3-1] / 2f;
            this.values[this.count - 2] = this.values[this.count-3-2] / 5f;
            this.values[this.count - 1] = 0;
        }
        // Smoothing runs after the taper, so the tapered tail is blended with its neighbours
        // before draw sees it.
        this.smoothed = smooth(this.values, smoothWindow);
    }

    public void notifyLevel(float[] levels) {
        int length = levels.length;
        float level = 0.0f;
        // levels needs at least eight entries, and the maximum starts at 0.
        for (int i = 0; i < 8; i++) {
            level = Math.max(level, levels[i]);
        }
        this.listener.onSpeedChanged(level);
    }


    public float getSpan() {
        return ((float) this.count) * this.strokeWidth;
    }

    /**
     * allocate applies strokeFactor, and so does draw when it recomputes the width.
     */
    public void initPaint() {
        mirrored = false;
        strokeFactor = 0.3f;
        this.colors = new ColorScheme();
        this.paint = new Paint();
        this.paint.setColor(this.colors.color);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(MainVisualizer.featureEnabled);
        this.paint.setStrokeWidth(this.strokeWidth * strokeFactor);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

}
