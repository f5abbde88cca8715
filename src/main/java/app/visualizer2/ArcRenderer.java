/*
 * Draws audio levels as bars radiating from a circle centred on BaseBoard's touch point, offset by
 * config width and height. update passes each frame to applyFrame. applyFrame reports the loudest
 * of the first eight bands to the listener, eases the stored values towards the levels and fades
 * the first five slots. draw turns each slot into a bar at an angle set by reflection and
 * startOffset. configure sizes values and the stroke, and must run before drawing.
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

public class ArcRenderer extends BaseRenderer {
    /**
     * Band i of the input lives in slot i+offset, while draw reads slots 0 to count-1, so bar 7
     * shows band 2 and bars 0 to 4 show the faded lead-in.
     */
    public float[] values;
    float baseScale = 1f;
    Context context;
    float[][] pointBuffer;
    private float radius = 50;
    private int padding = 5;
    private int step = 1;
    private int startIndex = 0;

    int offset = 5;
    boolean smoothEdges = true;
    public boolean tailTaper = true;
    private float zoom2;

    public ArcRenderer(Context context, int height, int width, float size, int count, AnimationParams animationParams) {
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        this.config = new BoardConfig(width, width, height, height, 255, 255, size, size, animationParams);
        this.zoom2 = 1;
        this.context = context;
        this.colors = new ColorScheme();
        // initPaint must come before configure, because allocate sets the stroke width on the
        // paint that initPaint creates.
        initPaint();
        configure(width, height, size, count);
    }

    @Override
    public void update(float[] levels) {
        applyFrame(levels, true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (colors.enabled) {
            super.draw(canvas);

            // The stroke is recomputed only when sizeScale leaves 1 while zoom2 is still 1, or
            // returns to 1 while zoom2 is not. For example, size 300, count 60, gapFactor 1.5,
            // zoom 1 and widthScale 2 give 300 * 2 / 90 = 6.67.
            if (MainVisualizer.sizeScale != 1 && this.zoom2 == 1) {
                this.zoom2 = MainVisualizer.widthScale;
                this.strokeWidth = (this.config.size * MainVisualizer.widthScale / (this.count * this.gapFactor)) * this.zoom;
                this.paint.setStrokeWidth(this.strokeWidth);
            } else if (MainVisualizer.sizeScale == 1 && this.zoom2 != 1) {
                this.zoom2 = MainVisualizer.widthScale;
                this.strokeWidth = (this.config.size * MainVisualizer.widthScale / (this.count * this.gapFactor)) * this.zoom;
                this.paint.setStrokeWidth(this.strokeWidth);
            }
            // With count 60, strokeWidth 3.33 and a 1000-pixel canvas at zoom2 1, xScale is 200 /
            // 1000 = 0.2.
            float xScale = getSpan() / (((float) canvas.getWidth()) * this.zoom2);
            if (this.sizeFactor == 0.0f) {
                this.sizeFactor = 1.0f;
            }
            canvas.save();
            float cX = BaseBoard.touchX  + this.config.width;
            float cX0 = cX * this.zoom2;
            float cY = this.config.size * this.zoom2;
            float cY0 = (BaseBoard.touchY + this.config.height) * this.zoom2;
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStyle(Paint.Style.FILL);
            int index = 0;
            while (index < this.count) {
                if (this.values != null) {
                    // Each bar runs outward from radius cY by amplitude plus strokeWidth/3, so a
                    // silent band still shows a short stub. Canvas y grows downward, so an angle
                    // of 90 degrees points straight down.
                    float amplitude = this.values[index] * MainVisualizer.sizeScale * xScale * this.sizeFactor * this.strokeScale;
                    if (this.tailTaper) {
                        // The last three bars all reuse values[count-4], at a half, a fifth and a
                        // tenth of its height, and count must be at least 4.
                        if (index == this.count - 3) {
                            amplitude = ((this.values[index - 1] * MainVisualizer.sizeScale) * xScale) * this.sizeFactor * this.strokeScale / 2f;
                        } else if (index == this.count - 2) {
                            amplitude = ((this.values[index - 2] * MainVisualizer.sizeScale) * xScale) * this.sizeFactor * this.strokeScale/ 5f;
                        } else if (index == this.count - 1) {
                            amplitude = ((this.values[index - 3] * MainVisualizer.sizeScale) * xScale) * this.sizeFactor * this.strokeScale/ 10f;
                        }
                    }
                    // Bar count/2 + k copies slot k, and the taper is taken from the shifted
                    // index.
                    if (this.mirrored && index > this.count / 2) {
                        amplitude = (this.values[index - (this.count / 2)] * MainVisualizer.sizeScale) * xScale * this.sizeFactor * this.strokeScale;
                        if (this.tailTaper) {
                            if (index == this.count - 3) {
                                amplitude = ((this.values[(index - 1) - (this.count / 2)] * MainVisualizer.sizeScale) * xScale) * this.sizeFactor * this.strokeScale / 2f;
                            } else if (index == this.count - 2) {
                                amplitude = ((this.values[(index - 2) - (this.count / 2)] * MainVisualizer.sizeScale) * xScale) * this.sizeFactor * this.strokeScale / 5f;
                            } else if (index == this.count - 1) {
                                amplitude = ((this.values[(index - 3) - (this.count / 2)] * MainVisualizer.sizeScale) * xScale) * this.sizeFactor * this.strokeScale / 10f;
                            }
                        }
                    }

                    // bars spread over half the angle, turned by a quarter circle
                    canvas.drawLine(
                            (float) (cX0 + (cY) * Math.cos(Math.toRadians(this.reflection * (index / 2f) + this.startOffset + 90f))),
                            (float) (cY0 + (cY) * Math.sin(Math.toRadians(this.reflection * (index / 2f) + this.startOffset + 90f))),
                            (float) (cX0 + (cY + amplitude + (strokeWidth / 3)) * Math.cos(Math.toRadians(this.reflection * (index / 2f) + this.startOffset + 90f))),
                            (float) (cY0 + (cY + amplitude + (strokeWidth / 3)) * Math.sin(Math.toRadians(this.reflection * (index / 2f) + this.startOffset + 90f))),
                            this.paint);
                }
                index += 1;
            }

            canvas.restore();
        }
    }

    @Override
    public void allocate() {
        // Size 300, count 60 and gapFactor 1.5 give 3.33 per bar. Reallocating values here
        // discards all eased history.
        this.strokeWidth = (this.config.size / ((float) this.count * this.gapFactor)) * this.zoom;
        this.paint.setStrokeWidth(this.strokeWidth);
        this.values = new float[this.count + offset];
        this.pointBuffer = new float[this.count][2];
    }

    @Override
    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    @Override
    public void configure(int w, int h, float size, int count) {
        this.gapFactor = 1.5f;
        this.config.width = w;
        this.count = count;
        this.config.height = h;
        this.config.size = size;
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        allocate();
    }

    public void applyFrame(float[] levels, boolean useAnimatedSize) {
        notifyLevel(levels);

        float timeScale = 2f;
        float scale = 1f;
        // ease each band towards the new level
        for (int i = 0; i < levels.length; i++) {
            if (i > 200)
                timeScale = 4f;
            // Input bands from index count on fall past the end of values, throw and are caught,
            // which leaves values unchanged.
            try {
                if (smoothEdges == true && i > 120)
                    scale = 2f;
                // Falling values drop by half the gap. Rising ones move a third of it times
                // timeScale and scale, so from 0 towards level 3 a band reaches 2 at i 50 but 4 at
                // i 150. That overshoot is then halved back on the next frame.
                if (values[i + offset] > levels[i]) {
                    values[i + offset] -= (values[i + offset] - levels[i]) / 2;
                } else {
                    values[i + offset] += ((levels[i] - values[i + offset]) / 3) * timeScale * scale;
                }
            } catch (Exception e) {
            }
        }
        // fade out the leading slots
        this.values[4] = this.values[5] * 0.8f;
        // Each slot derives from the one after it, so the chain runs downward; values[5] of 10
        // gives 8, 6.4, 3.84, 2.30 and 1.15.
        this.values[3] = this.values[4] * 0.8f;
        this.values[2] = this.values[3] * 0.6f;
        this.values[1] = this.values[2] * 0.6f;
        this.values[0] = this.values[1] * 0.5f;
    }

    /**
     * levels needs at least eight entries. The maximum starts at 0, so if all eight are negative,
     * 0 is reported.
     */
    public void notifyLevel(float[] levels) {
        float level = 0.0f;
        for (int i = 0; i < 8; i++) {
            level = Math.max(level, levels[i]);
        }
        this.listener.onSpeedChanged(level);
    }

    public float getSpan() {
        return ((float) this.count) * this.strokeWidth;
    }

    public void initPaint() {
        mirrored = false;
        this.paint = new Paint();
        this.paint.setColor(this.colors.color);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(MainVisualizer.featureEnabled);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }


}
