/*
 * Draws audio levels along a horizontal baseline at getY, as a translucent path of cubic curves
 * through the slot heights plus a vertical line per slot. With connectPoints it draws straight
 * segments joining neighbouring slots instead. update smooths the frame through smoothFrom.
 * applyFrame then reports the loudest of the first eight bands to the listener, eases 500 stored
 * values towards the levels, tapers the tail and ramps the first slots. draw resizes the stroke
 * when MainVisualizer.sizeScale moves to or from 1 and places slot index at getX(index).
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import app.animation.AnimationParams;
import app.board.BoardConfig;
import app.board.ColorScheme;
import app.falling.BoardConfig.SpeedListener;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class CurveRenderer extends BaseRenderer {
    public float[] values;
    Context context;
    float[][] pointBuffer;
    public boolean mirrorDots = false, topDots = false, visible = true, connectPoints = false, drawSegments = true;
    public float strokeScale12;
    /**
     * Band i is eased into slot i+3, and slots 0 to 2 are rebuilt from slot 3 after each frame.
     */
    int offset10 = 3;
    boolean smoothEdges = true;
    public boolean tailTaper = true;
    private float scale;


    public CurveRenderer(Context context, int height, int width, float size, int count, AnimationParams animationParams) {
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        this.config = new BoardConfig(width, width, height, height, 255, 255, size, size, animationParams);
        this.scale = 1;
        this.context = context;
        this.colors = new ColorScheme();
        initPaint();
        // initPaint creates the paint that allocate, called from configure, sets the width on, so
        // this order is required.
        configure(width, height, size, count);
    }

    @Override
    public void update(float[] levels) {
        levels = smoothFrom(levels);
        applyFrame(levels, true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (colors.enabled) {
            super.draw(canvas);
            // Only a change of state recomputes the stroke: sizeScale leaving 1 while scale is 1,
            // or returning to 1 while it is not. The paint then gets strokeScale12 of that width,
            // which is 0.3 by default.
            if (MainVisualizer.sizeScale != 1 && this.scale == 1) {
                this.scale = MainVisualizer.widthScale;
                this.strokeWidth = (this.config.size * MainVisualizer.widthScale / (this.count * this.gapFactor)) * this.zoom;
                this.paint.setStrokeWidth(this.strokeWidth * this.strokeScale12);
            } else if (MainVisualizer.sizeScale == 1 && this.scale != 1) {
                this.scale = MainVisualizer.widthScale;
                this.strokeWidth = (this.config.size * MainVisualizer.widthScale / (this.count * this.gapFactor)) * this.zoom;
                this.paint.setStrokeWidth(this.strokeWidth * this.strokeScale12);
            }
            float xScale = getSpan() / (((float) canvas.getWidth()) * this.scale);
            if (this.sizeFactor == 0.0f) {
                this.sizeFactor = 1.0f;
            }
            canvas.save();
            float cX = this.config.size;
            int cX0 = BaseBoard.canvasWidth;
            float cY = (float) this.config.height;
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStyle(Paint.Style.FILL);
            Path curve = new Path();
            curve.moveTo(getX(0), getY() + (((float) BaseBoard.canvasHeight) * 0.005f * this.scale));
            int index = 0;
            while (index < this.count) {
                if (this.values != null) {
                    float amplitude = this.values[index] * MainVisualizer.sizeScale * xScale * this.sizeFactor * this.strokeScale;
                    // The taper applies here only in mirrored mode. Bar count/2 + k then copies
                    // slot k, and the last three bars take a half, a fifth and a tenth of the
                    // mirrored counterpart of slot count-4.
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
                    float x = getX(index);
                    float y = (getY());
                    if (this.connectPoints) {
                        if (this.topDots) {
                            // Canvas y grows downward, so adding amplitude puts the dot below the
                            // baseline, while mirrorDots subtracts it.
                            canvas.drawPoint(x, y + (BaseBoard.canvasHeight * 0.02f * scale) + amplitude, this.paint);
                        }
                        if (this.drawSegments && index < this.count - 1) {
                            // The far end takes its height from getValueAt with this.mode, which
                            // scales by this.scale instead of MainVisualizer.sizeScale.
                            canvas.drawLine(x, y + (BaseBoard.canvasHeight * 0.001f * this.scale) + amplitude, getX(index + 1), y + (BaseBoard.canvasHeight * 0.001f * this.scale) + getValueAt(index + 1, this.mode, xScale), this.paint);
                        }
                    } else {
                        if(this.drawSegments){
                            float extra = 0;
                            // only the last curve segment is lifted slightly
                            if (index == this.count - 3) {
                                extra = (float) BaseBoard.canvasHeight * 0.005f * this.scale;
                            }

                            // Each cubicTo continues from the path's current point, which is slot
                            // 0 on the first call and slot index+1 after that. It uses slots index
                            // and index+1 as control points and ends at slot index+2, and the last
                            // call is at index count-3.
                            if (index < this.count - 2) {
                                curve.cubicTo(getX(index), y - this.values[index] * MainVisualizer.sizeScale * xScale * this.sizeFactor * this.strokeScale,
                                        getX(index + 1), y - this.values[index + 1] * MainVisualizer.sizeScale * xScale * this.sizeFactor * this.strokeScale,
                                        getX(index + 2), (y - this.values[index + 2] * MainVisualizer.sizeScale * xScale * this.sizeFactor * this.strokeScale) + extra);
                            }
                        }

                        if (this.mirrorDots) {
                            canvas.drawPoint(x, y - (BaseBoard.canvasHeight * 0.02f * this.scale) - amplitude, this.paint);
                        }


                        // The vertical line reads slot index*4 with mode 0, so a count above 125
                        // would read past the 500 slots.
                        canvas.drawLine(x, y, x, y - getValueAt(index * 4, 0, xScale) * 1f, this.paint);
                    }
                }
                index++;
            }
            // Restoring alpha 255 after the path keeps later draws with the shared paint opaque.
            this.paint.setAlpha(100);
            canvas.drawPath(curve, this.paint);
            this.paint.setAlpha(255);
            canvas.restore();
        }
    }

    @Override
    public void allocate() {
        this.strokeWidth = (this.config.size / ((float) this.count * this.gapFactor)) * this.zoom;
        this.paint.setStrokeWidth(this.strokeWidth * this.strokeScale12);

        // There are 500 slots whatever count is, so bands up to index 496 fit after the offset of
        // 3. Reallocating clears the history.
        this.values = new float[500];

        this.pointBuffer = new float[this.count][2];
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
        // ease each band towards the new level
        for (int i = 0; i < levels.length; i++) {
            // timeScale and scale only grow along the loop. A rising step is a fifth of the gap,
            // doubled past band 120 and six times larger past band 140, so from 0 towards 10 a
            // band gains 2, 4 or 12.
            if (i > 140)
                timeScale = 3f;
            try {
                if (smoothEdges == true && i > 120)
                    scale = 2f;
                // Falling values close half the gap each frame. A band whose slot lies past the
                // array end throws and is caught with no change.
                if (values[i + offset10] > levels[i]) {
                    values[i + offset10] -= (values[i + offset10] - levels[i]) / 2;
                } else {
                    values[i + offset10] += ((levels[i] - values[i + offset10]) / 5) * timeScale * scale;
                }
            } catch (Exception e) {
            }
            if (tailTaper) {
                // The taper overwrites slots the easing wrote earlier in this loop. Slot count-3
                // becomes half of slot count-4, count-2 a fifth of it, and count-1 zero. Each step
                // runs only if levels reaches that index.
                if (i == this.count - 3) {
                    this.values[this.count - 3] = this.values[i - 1] / 2f;
                } else if (i == this.count - 2) {
                    this.values[this.count - 2] = this.values[i - 2] / 5f;
                } else if (i == this.count - 1) {
                    this.values[this.count - 1] = 0;
                }
            }
        }
        // The nested assignment sets slot 2 to 0.6 of slot 3 and slot 1 to 0.36 of it, so slot 3
        // at 10 gives 6 and 3.6. Slot 0 is held at 0.
        this.values[1] = (this.values[2] = this.values[3] * 0.6f) * 0.6f;
        this.values[0] = 0;
    }

    public void notifyLevel(float[] levels) {
        float level = 0.0f;
        for (int i = 0; i < 8; i++) {
            level = Math.max(level, levels[i]);
        }
        this.listener.onSpeedChanged(level);
    }

    public float getY() {
        float tY = ((float) this.config.height + (float) BaseBoard.touchY) * this.scale;
        return tY;
    }

    public float getSpan() {
        return ((float) this.count) * this.strokeWidth;
    }

    public void initPaint() {
        mirrored = false;
        strokeScale12 = 0.3f;
        this.colors = new ColorScheme();
        this.paint = new Paint();
        this.paint.setColor(this.colors.color);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(MainVisualizer.featureEnabled);
        this.paint.setStrokeWidth(this.strokeWidth * strokeScale12);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    // mode 1 mirrors the second half, mode 2 repeats the first half
    public float getValueAt(int index, int mode, float xScale){
        // With count 40, index 25 reads slot 15 in mode 1 and slot 5 in mode 2. Any other mode,
        // including 0, reads slot index.
        float amplitude = this.values[index] * this.scale * xScale * this.sizeFactor * this.strokeScale;
        switch (mode){
            case 1:
                if(index > this.count/2)
                    amplitude = this.values[this.count - index] * this.scale * xScale * this.sizeFactor * this.strokeScale;
                break;
            case 2:
                if(index > this.count/2)
                    amplitude = this.values[index - this.count/2] * this.scale * xScale * this.sizeFactor * this.strokeScale;
                break;
        }
        return amplitude;
    }

    public float getX(int index) {
        float tX;

        // touchX 0, width 100, scale 1 and strokeWidth 10 put slot 3 at 130.
        tX = ((float) BaseBoard.touchX + (float) this.config.width) * this.scale + (((float) index) * this.strokeWidth);
        return tX;
    }

}
