/*
 * Draws audio levels twice for each segment: as radial bars around a circle outline, and as a row
 * of vertical bars standing on the circle's horizontal centre line. update passes the spectrum to
 * smoothWaveform, which first runs detectTempo to set the pulse scale and report speed through the
 * listener, then eases barHeights toward bins shifted by five. draw advances the per-bar physics,
 * refreshes the stroke width when the width scale changes, scales the canvas by the decaying pulse
 * and strokes both sets of bars. In the constructor, initPaint must run before configure, because
 * allocate writes the stroke width into paint.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.lang.reflect.Array;

import app.falling.BoardConfig.SpeedListener;
import app.videoencoder.VisualUtils;
import app.board.BoardConfig;
import app.board.ColorScheme;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;
import app.animation.AnimationParams;

public class RadialLineRenderer extends BaseRenderer {
    /**
     * Holds a position and a velocity for each bar, advanced by updatePhysics and zeroed by
     * allocate.
     */
    float[][] barStates;
    float[] barHeights;
    private float threshold = 50f;
    private int fadeFrames = 5;
    private int velIndex = 1;
    private int posIndex = 0;
    Context context;
    /**
     * Holds the width scale taken from MainVisualizer.widthScale; it multiplies the centre, the
     * radius and the stroke width, but the bar lengths use sizeScale instead.
     */
    private float zoom3;
    /**
     * detectTempo raises this to one of five fixed levels, and draw brings it back toward 1.
     */
    float pulseScale = 1f;

    public RadialLineRenderer(Context context_, int screenHeight, int screenWidth, float size, int segment_count, AnimationParams animator_) {
        super();
        // The static shared timeScale is 50000 / captureInterval.
        MainVisualizer.timeScale = 50000.0F / VisualizerVer1.captureInterval;
        this.config = new BoardConfig(screenWidth, screenWidth, screenHeight, screenHeight, 0xff, 0xff, size, size, animator_);
        this.zoom3 = 1;
        this.context = context_;
        this.colors = new ColorScheme();
        initPaint();
        configure(screenWidth, screenHeight, size, segment_count);
    }

    @Override
    public void update(float[] fft) {
        smoothWaveform(fft, true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!this.colors.enabled) {
            return;
        }

        updatePhysics();

        super.draw(canvas);
        // The stroke width is rebuilt only when sizeScale crosses 1 in either direction, so it
        // does not change on every frame.
        if (MainVisualizer.sizeScale != 1 && this.zoom3 == 1) {
            this.zoom3 = MainVisualizer.widthScale;
            this.strokeWidth = this.config.radius * this.zoom3 / (this.count * gapFactor) * this.zoom;
            this.paint.setStrokeWidth(this.strokeWidth);
        }else if (MainVisualizer.sizeScale == 1 && this.zoom3 != 1) {
            this.zoom3 = MainVisualizer.widthScale;
            this.strokeWidth = this.config.radius * this.zoom3 / (this.count * gapFactor) * this.zoom;
            this.paint.setStrokeWidth(this.strokeWidth);
        }

        // This is the ratio of the total stroke span to the scaled canvas width, and it multiplies
        // every bar length.
        float normalizedWidth = computeTotalWidth() / (canvas.getWidth() * this.zoom3);

        if (this.sizeFactor == 0.0f){
            this.sizeFactor = 1.0f;
        }

        canvas.save();
        float cx = (BaseBoard.touchX + this.config.centerX) * this.zoom3;
        float radius = this.config.radius * this.zoom3;
        float cy = (BaseBoard.touchY + this.config.centerY) * this.zoom3;

        // The scale is about the ring centre; with a pulse of 1 it has no effect, and above 1 it
        // loses a tenth of its excess per frame, for example 1.04 to 1.036.
        canvas.scale(pulseScale, pulseScale, cx, cy);
        if (pulseScale > 1f) {
            pulseScale -= (pulseScale - 1f) * 0.1f;
        }

        this.paint.setStyle(Paint.Style.STROKE);
        // The outline sits just inside the radius, so the radial bars begin at its edge.
        canvas.drawCircle(cx, cy, radius * 0.995f, this.paint);
        this.paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < this.count; i++) {
            float length2;
            if (this.barHeights != null) {
                length2 = (this.barHeights[i] * MainVisualizer.sizeScale) * normalizedWidth * this.sizeFactor * this.strokeScale;
                // The vertical bars are 0.8 of the radial length.
                float lineLength = (length2 * 0.8f);
                if (this.mirrored) {
                    if (i > this.count / 2) {
                        // When mirrored, bars past the halfway point use barHeights[count - i] for
                        // the vertical bar and barHeights[i - count / 2] for the radial one; with
                        // count 60, bar 40 reads indices 20 and 10.
                        lineLength = ((this.barHeights[this.count - i]  * MainVisualizer.sizeScale) * normalizedWidth * this.sizeFactor * 0.8f) * this.strokeScale;
                        float length3 = ((this.barHeights[i - (this.count / 2)]  * MainVisualizer.sizeScale) * normalizedWidth * this.sizeFactor) * this.strokeScale;
                        length2 = length3;
                    }
                }
                // The row starts at cx - radius + strokeWidth and steps right by 0.93 strokeWidth
                // per bar, so neighbouring strokes overlap slightly.
                float startX = ((BaseBoard.touchX + this.config.centerX) * this.zoom3) + (this.strokeWidth * 0.93f * i);
                // Each vertical bar rises from cy by a third of the stroke width plus its length.
                canvas.drawLine((startX + this.strokeWidth) - radius, cy, (startX + this.strokeWidth) - radius, (cy - (this.strokeWidth / 3.0f)) - lineLength, this.paint);
                double cos = Math.cos(Math.toRadians((i * this.reflection) + this.startOffset));
                double sin = Math.sin(Math.toRadians((i * this.reflection) + this.startOffset));
                float outer = length2 + radius + (this.strokeWidth / 3.0f);
                // The radial bar runs from the circle edge outward along the angle i * reflection
                // + startOffset.
                canvas.drawLine((float) (cx + radius * cos), (float) (cy + radius * sin), (float) (cx + outer * cos), (float) (cy + outer * sin), this.paint);

            }
        }
        canvas.restore();
    }

    @Override
    public void allocate() {
        this.strokeWidth = this.config.radius / (this.count * gapFactor) * this.zoom;
        this.paint.setStrokeWidth(this.strokeWidth);
        // allocate zeroes heights and states, so reconfiguring clears earlier levels.
        this.barHeights = new float[this.count];
        this.barStates = (float[][]) Array.newInstance(float.class, new int[]{this.count, 2});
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


    public void smoothWaveform(float[] fft, boolean lowCut) {
        // detectTempo sees the whole spectrum, before the five-bin shift.
        detectTempo(fft);

        int barIndex = 0;
        // the lowest five bins are skipped
        while (barIndex < this.count - 5) {
            float dbValue = fft[barIndex + 5];
            // Negative bins become zero.
            if (dbValue < 0.0f) {
                dbValue = dbValue * -1.0f * 0.0f;
            }
            float[] heights = this.barHeights;
            if (dbValue < heights[barIndex]) {
                // A fixed rate of 0.2 closes a fifth of the gap per call; a height of 10 and a
                // value of 20 give 12.
                heights[barIndex] = (float) (heights[barIndex] - ((heights[barIndex] - dbValue) * 0.2d));
            } else if (dbValue > heights[barIndex]) {
                heights[barIndex] = (float) (heights[barIndex] + ((dbValue - heights[barIndex]) * 0.2d));
            } else {
                heights[barIndex] = dbValue;
            }
            barIndex++;
        }
    }

    // counts loud bins and sets the ring pulse from that count; the mean level drives the speed
    public void detectTempo(float[] fft) {
        float peak = 0f;
        float sum = 0f;
        for (int i = 0; i < fft.length; i++) {
            sum += fft[i];
            // A bin counts as loud when it is above 5.
            if (fft[i] > 5) {
                peak++;
            }
        }
        // The top tier always resets the pulse to 1.04; the lower tiers act only when the current
        // pulse is not already above their level, so a larger pulse that is still decaying is not
        // cut short.
        if (peak > 190) {
            this.pulseScale = 1.04f;
            VisualUtils.logDebug("tempo h" + peak);
        } else if (peak > 150 && pulseScale <= 1.03f) {
            this.pulseScale = 1.03f;
            VisualUtils.logDebug("tempo m" + peak);
        } else if (peak > 100 && pulseScale <= 1.02f) {
            this.pulseScale = 1.02f;
            VisualUtils.logDebug("tempo l" + peak);
        } else if (peak > 70 && pulseScale <= 1.01f) {
            this.pulseScale = 1.01f;
            VisualUtils.logDebug("tempo vl" + peak);
        } else if (peak > 50 && pulseScale <= 1.008f) {
            this.pulseScale = 1.008f;
            VisualUtils.logDebug("tempo vl" + peak);
        }

        // The mean is truncated to an int, so 9.9 does not trigger; at 10 or more, this calls the
        // listener given to setListener.
        if ((int) (sum / fft.length) >= 10){
            listener.onSpeedChanged(10f);
        }
        VisualUtils.logInt((int) (sum / fft.length));
    }


    public float computeTotalWidth() {
        return this.count * this.strokeWidth;
    }

    public void applyGravity(int index) {
        float[] state = this.barStates[index];
        // Each physics step lowers the velocity by timeScale.
        state[this.velIndex] = state[this.velIndex] - (1.0f * MainVisualizer.timeScale);
    }

    public void initPaint() {
        // Starts unmirrored, so draw uses each bar's own height.
        this.mirrored = false;
        this.paint = new Paint();
        this.paint.setColor(this.colors.color);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(MainVisualizer.featureEnabled);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void updatePhysics() {
        try {
            for (int i = 0; i < this.count; i++) {
                float pos = this.barStates[i][this.posIndex];
                // Only bars with a positive position or velocity move, by velocity * timeScale per
                // frame, with gravity applied afterwards.
                if (pos > 0 || this.barStates[i][this.velIndex] > 0) {
                    // A next position below 1 sets the bar to rest at 0.
                    if ((this.barStates[i][this.velIndex] * MainVisualizer.timeScale) + pos < 1.0f) {
                        this.barStates[i][this.posIndex] = 0;
                    } else {
                        this.barStates[i][this.posIndex] = pos + (this.barStates[i][this.velIndex] * MainVisualizer.timeScale);
                        applyGravity(i);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
