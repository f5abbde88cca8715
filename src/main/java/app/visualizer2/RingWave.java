/*
 * Draws a circular band whose inner edge dips toward the centre by the current band levels, filled
 * out to just beyond the base circle. Frame handling matches RadialWave: update sends each level
 * array through process, which eases it into a history shifted three slots, tapers the ends,
 * averages three neighbours and doubles the resolution into points for draw. draw builds the
 * inward curve as a path, subtracts it from a circle of radius 1.01 R with a path operation and
 * fills what remains. The constructor calls initPaint before configure so paint exists when
 * allocate sets its stroke width.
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


public class RingWave extends BaseRenderer {

    Context context;

    /**
     * configure stores center as config.x and baseline as config.y; radius sets the base circle
     * and barCount the number of slots.
     */
    public RingWave(Context context, int baseline, int center, float radius, int barCount, AnimationParams paramss) {

        MainVisualizer.timeScale = 50000.0F / VisualizerVer1.captureInterval;
        this.config = new BoardConfig(center, center, baseline, baseline, 255, 255, radius, radius, paramss);
        this.scale = 1;
        this.context = context;
        colors=new ColorScheme();
        initPaint();
        configure(center, baseline, radius, barCount);

    }


    public boolean flagE = false;
    public boolean flagF = false;
    public boolean flagG = true;
    public boolean flagH = false;
    public boolean flagI = false;
    /**
     * initPaint runs in the constructor after this initialiser and changes the value to 2, so the
     * average spans i−1 to i+1.
     */
    public int smoothRadius = 4;
    public boolean flagK = false;


    @Override
    public void update(float[] levels) {
        process(levels, true);
    }

    /**
     * Multiplier on strokeWidth wherever the stroke width is set; it is 1.6 after initPaint.
     */
    public float strokeScale5;

    @Override
    public void draw(Canvas canvas) {
        if (!colors.enabled)
            return;
        super.draw(canvas);
        // The stroke width is recomputed only when sizeScale moves to or from 1 relative to the
        // cached scale.
        if (MainVisualizer.sizeScale != 1 && scale == 1) {
            scale = MainVisualizer.widthScale;
            strokeWidth = (config.size * scale / (count * gapFactor)) * zoom;
            paint.setStrokeWidth(strokeWidth * strokeScale5);
        } else if (MainVisualizer.sizeScale == 1 && scale != 1) {
            scale = MainVisualizer.widthScale;
            strokeWidth = (config.size * scale / (count * gapFactor)) * zoom;
            paint.setStrokeWidth(strokeWidth * strokeScale5);
        }

        // count × strokeWidth is size × scale × zoom, so this reduces to size × zoom / canvas
        // width once scale is current.
        float mul =  getExtent() / (canvas.getWidth() *this.scale);
        if (sizeFactor == 0)
            sizeFactor = 1;
        canvas.save();

        float a, b, c;
        double alpha;

        float cx =  (BaseBoard.touchX + config.x ) *this.scale;
        float R =  (config.size*this.scale);
        float cy =   (BaseBoard.touchY + config.y ) *this.scale;


        {

            paint.setStyle(Paint.Style.STROKE);

            paint.setStyle(Paint.Style.FILL);

            final float increment = 360f / count;
            float x2, y2;


            Path pathA = new Path();
            Path path = new Path();
            // The contour starts on the circle one degree past startOffset, and the path operation
            // treats it as closed back to this point.
            x2 = (float) (cx + (R) * Math.cos(Math.toRadians(startOffset + 1)));
            y2 = (float) (cy + (R) * Math.sin(Math.toRadians(startOffset + 1)));
            path.moveTo(x2, y2);

            // The wave points inwards from the circle
            for (int i = 0; i < count; ++i) {
                if (points == null || i >= count - 2)
                    continue;
                a =
                        points[i] * MainVisualizer.sizeScale * mul * sizeFactor * strokeScale;
                alpha = (i * increment) + startOffset;
                // Levels are subtracted from R: with R 200 and a scaled level of 30 at 0°, x is cx
                // + 170, so louder bands pull the edge toward the centre.
                float x3 = (float) ((-a + R) * (Math.cos(Math.toRadians(alpha)))) + cx;
                float y3 = (float) ((-a + R) * (Math.sin(Math.toRadians(alpha)))) + cy;


                b = points[i + 1] * MainVisualizer.sizeScale * mul * sizeFactor * strokeScale;
                alpha = ((i + 1) * increment) + startOffset;
                float x4 = (float) ((-b + R) * (Math.cos(Math.toRadians(alpha)))) + cx;
                float y4 = (float) ((-b + R) * (Math.sin(Math.toRadians(alpha)))) + cy;


                c = points[i + 2] * MainVisualizer.sizeScale * mul * sizeFactor * strokeScale;

                alpha = ((i + 2) * increment) + startOffset;
                float x5 = (float) ((-c + R) * (Math.cos(Math.toRadians(alpha)))) + cx;
                float y5 = (float) ((-c + R) * (Math.sin(Math.toRadians(alpha)))) + cy;
                path.cubicTo(x3, y3, x4, y4, x5, y5);
                if (mode == 1 && mirrored) {
                    float x3B = (float) ((a + R) * (Math.cos(Math.toRadians(alpha = (i * increment) + (startOffset + 180))))) + cx;
                    float y3B = (float) ((a + R) * (Math.sin(Math.toRadians(alpha = (i * increment) + (startOffset + 180))))) + cy;
                    float x4B = (float) ((b + R) * (Math.cos(Math.toRadians(alpha = ((i + 1) * increment) + (startOffset + 180))))) + cx;
                    float y4B = (float) ((b + R) * (Math.sin(Math.toRadians(alpha = ((i + 1) * increment) + (startOffset + 180))))) + cy;


                    float x5B = (float) ((c + R) * (Math.cos(Math.toRadians(alpha = ((i + 2) * increment) + (startOffset + 180))))) + cx;
                    float y5B = (float) ((c + R) * (Math.sin(Math.toRadians(alpha = ((i + 2) * increment) + (startOffset + 180))))) + cy;
                }
            }

            // The circle is 1% wider than R, so a thin rim stays even where every level is zero.
            float TS = 1.01f;
            Path clip = new Path();
            clip.addCircle(cx, cy, R * TS, Path.Direction.CW);


            // Fill the part of the circle that the wave cuts away
            pathA.op(clip, path, Path.Op.DIFFERENCE);

            canvas.drawPath(pathA, paint);
            // Balances the save made before the geometry was built.
            canvas.restore();

        }


    }


    private float scale;

    @Override
    public void allocate() {
        // Uses the unscaled size; draw recomputes the width with scale later. history gets one
        // slot per bar.
        strokeWidth = (config.size / (count * gapFactor)) * zoom;
        paint.setStrokeWidth(strokeWidth * strokeScale5);
        history = new float[count];
    }


    public float[] history;
    public float[] points;


    @Override
    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    @Override
    public void configure(int x, int y, float w, int count) {

        gapFactor = 1;
        config.x = x;
        this.count = count;
        config.y = y;
        config.size = w;
        MainVisualizer.timeScale = 50000.0F / VisualizerVer1.captureInterval;
        allocate();
    }

    public float decay2 = 4;
    /**
     * source[i] is eased into history[i + 3].
     */
    int lag = 3;

    boolean lateBoost = true;

    public void process(float[] source, boolean flagReset) {
        notifyLevel(source);
        float b = 1;
        float lagB = 1;

        // With decay2 at 1.5, a fall removes two thirds of the gap (9 falling toward 0 gives 3),
        // and a rise adds four thirds of it before boosts (0 rising toward 3 gives 4). From band
        // 121 the rise doubles, and from band 141 it is eight times the gap. Writes past the end
        // of history are caught, and those bands are dropped.
        for (int i = 0; i < source.length; ++i) {
            if (i > 140) {
                b = 3;
            }
            try {
                if (lateBoost && i > 120) {
                    lagB = 2;
                }
                // Falls slowly, rises faster; higher bands rise faster still
                if (history[i + lag] > source[i]) {
                    history[i + lag] -= (history[lag + i] - source[i]) / decay2;
                } else {
                    history[i + lag] += ((source[i] - history[lag + i]) / (decay2 / 2)) * b * lagB;
                }
            } catch (Exception g) {
            }
        }

        // Tapers the last three slots toward 0; this needs a count of at least 5.
        if (edgeFix) {
            history[count - 3] = history[count - 4] / 2;
            history[count - 2] = history[count - 5] / 5;
            history[count - 1] = 0;
        }

        // Slots 0 to 2 are never written by the loop, so they are derived from slot 3: a value of
        // 10 gives 2, 0.2 and 0.
        history[2] = history[3] * 0.2F;
        history[1] = history[2] * 0.1F;
        history[0] = 0;


        // Gives 2 × count − 1 entries, but draw uses only the first count of them.
        points = interpolate(smooth(history, smoothRadius), 2);

    }


    public boolean edgeFix = true;

    // Reports the peak of the lowest bands to the listener
    public void notifyLevel(float[] source) {
        int pos = source.length;
        float peak = 0;
        // source must hold at least eight bands.
        for (int i = 0; i < 8; ++i)
            peak = Math.max(peak, source[i]);
        if (listener != null)
            listener.onSpeedChanged(peak);
    }


    /**
     * Centred average, cut short at the ends and divided by the number of entries taken. A width
     * of 1 or less returns the input array itself.
     */
    public static float[] smooth(float[] source, int neighbour) {
        if (neighbour <= 1) {
            return source;
        }
        float[] result2 = new float[source.length];
        for (int i = 0; i < source.length; i++) {
            float sum = 0;
            int count = 0;
            for (int k = i - neighbour / 2; k <= i + neighbour / 2; k++) {
                if (k >= 0 && k < source.length) {
                    sum += source[k];
                    count++;
                }
            }
            result2[i] = (sum / count);
        }
        return result2;
    }

    public static float[] interpolate(float[] source, int multiple) {
        // Length is source.length × multiple − multiple + 1, with linear steps between the
        // original values.
        float[] result2 = new float[source.length * multiple - multiple + 1];

        for (int i = 0; i < source.length; i++) {
            int index = i * multiple;
            result2[index] = source[i];
            if (i == source.length - 1) {
                break;
            }
            float diff = source[i + 1] - source[i];
            diff = diff / (multiple);

            for (int k = 1; k < multiple; k++) {
                result2[index + k] = result2[index + k - 1] + diff;
            }
        }

        return result2;
    }


    /**
     * With gapFactor 1 this equals size × scale × zoom.
     */
    public float getExtent() {
        return count * strokeWidth;
    }

    public void initPaint() {
        mirrored = false;
        strokeScale5 = 1.6F;
        // Compared with RadialWave, smoothing spans three entries instead of five, and a decay2 of
        // 1.5 instead of 4 makes process rise and fall faster.
        smoothRadius = 2;
        decay2 = 1.5F;
        colors = new ColorScheme();
        paint = new Paint();
        paint.setColor(colors.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setStrokeWidth(strokeWidth * strokeScale5);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }


}
