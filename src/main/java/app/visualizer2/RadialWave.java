/*
 * Turns each frame of band levels into a filled wave wrapped around a circle and paints it on a
 * canvas. update passes every frame to process, which eases the levels into history (shifted three
 * slots), tapers both ends, then averages neighbours and doubles the resolution into points. draw
 * later reads points and chains cubic curves around the centre at radius R plus each scaled level.
 * The constructor must run initPaint before configure, because allocate sets the stroke width on
 * paint and sizes history from the bar count. Flags add a half-turn copy, a scaled outline and a
 * cut-out over the inner circle.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import app.animation.AnimationParams;
import app.board.BoardConfig;
import app.board.ColorScheme;
import app.falling.BoardConfig.SpeedListener;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;


public class RadialWave extends BaseRenderer {

    Context context;

    /**
     * configure stores center as config.x and baseline as config.y, while radius becomes the
     * circle size and barCount the number of slots.
     */
    public RadialWave(Context context, int baseline, int center, float radius, int barCount, AnimationParams paramss) {

        // Shared static value of 50000 divided by the capture interval, so an interval of 50 gives
        // 1000; configure sets it again.
        MainVisualizer.timeScale = 50000.0F / VisualizerVer1.captureInterval;
        this.config = new BoardConfig(center, center, baseline, baseline, 255, 255, radius, radius, paramss);
        // scale starts at 1 so that draw's size check can tell when MainVisualizer.sizeScale has
        // moved away from 1.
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
    /**
     * When set, draw also strokes a copy of the main wave scaled by 1.04 about the centre.
     */
    public boolean outline = false;
    /**
     * Width passed to smooth; half of it is taken on each side, so 4 averages five entries, i−2 to
     * i+2.
     */
    public int smoothRadius = 4;
    /**
     * The disc cut out in draw has radius 0.98 R.
     */
    public boolean clipInner = false;


    @Override
    public void update(float[] levels) {
        process(levels, true);
    }

    /**
     * Multiplier applied to strokeWidth each time the paint's stroke width is set; initPaint makes
     * it 1.6.
     */
    public float strokeScale4;

    @Override
    public void draw(Canvas canvas) {
        if (!colors.enabled)
            return;
        super.draw(canvas);
        // The stroke width is recomputed only when sizeScale moves to or from 1 relative to the
        // cached scale, not on every frame. With gapFactor 1 it is size × scale × zoom / count, so
        // 200 × 1 × 1 / 64 gives 3.125.
        if (MainVisualizer.sizeScale != 1 && scale == 1) {
            scale = MainVisualizer.widthScale;
            strokeWidth = (config.size * scale / (count * gapFactor)) * zoom;
            paint.setStrokeWidth(strokeWidth * strokeScale4);
        } else if (MainVisualizer.sizeScale == 1 && scale != 1) {
            scale = MainVisualizer.widthScale;
            strokeWidth = (config.size * scale / (count * gapFactor)) * zoom;
            paint.setStrokeWidth(strokeWidth * strokeScale4);
        }

        // getExtent is count × strokeWidth, so once scale is current this reduces to size × zoom /
        // canvas width. For example, size 200 on a 1000-wide canvas with zoom 1 gives 0.2 for
        // every level.
        float mul = getExtent() / (canvas.getWidth() * scale);
        // A zero sizeFactor would flatten every level onto the base circle, so it is forced to 1.
        if (sizeFactor == 0)
            sizeFactor = 1;
        canvas.save();

        float a, b, c;
        double alpha;

        // The centre is the touch offset plus the configured position, multiplied by scale like
        // the radius.
        float cx = (BaseBoard.touchX + config.x) * scale;
        float R = config.size * scale;
        float cy = (BaseBoard.touchY + config.y) * scale;


        {

            // Fill is the style in effect for the wave. It is set on every frame because the
            // outline pass leaves the paint in stroke style.
            paint.setStyle(Paint.Style.STROKE);

            paint.setStyle(Paint.Style.FILL);

            // Degrees between slots, for example 360 / 64 = 5.625. Only the first count entries of
            // points go around the turn, although points holds 2 × count − 1.
            final float increment = 360f / count;
            float x2, y2;


            Path pathA = new Path();
            Path path = new Path();
            // The path starts on the bare circle one degree past startOffset. When filled, the
            // open contour closes back here with a straight edge.
            x2 = (float) (cx + R * Math.cos(Math.toRadians(startOffset + 1)));
            y2 = (float) (cy + R * Math.sin(Math.toRadians(startOffset + 1)));
            path.moveTo(x2, y2);

            boolean firstMirror = true;
            // Each pass appends one cubic from the previous end point, with control points at
            // slots i and i+1 and its end at slot i+2, so the end moves on one slot per pass.
            // Stopping before count−2 keeps i+2 among the first count entries. While points is
            // null, no curves are added.
            for (int i = 0; i < count; ++i) {
                if (points == null || i >= count - 2)
                    continue;
                a =
                        points[i] * MainVisualizer.sizeScale * mul * sizeFactor * strokeScale;
                alpha = (i * increment) + startOffset;
                // Each point lies at radius R plus its scaled level along its angle: with R 200, a
                // level of 10 and an angle of 90°, y is cy + 210.
                float x3 = (float) ((a + R) * Math.cos(Math.toRadians(alpha))) + cx;
                float y3 = (float) ((a + R) * (Math.sin(Math.toRadians(alpha)))) + cy;


                b = points[i + 1] * MainVisualizer.sizeScale * mul * sizeFactor * strokeScale;
                alpha = ((i + 1) * increment) + startOffset;
                float x4 = (float) ((R + b) * (Math.cos(Math.toRadians(alpha)))) + cx;
                float y4 = (float) ((R + b) * Math.sin(Math.toRadians(alpha))) + cy;


                c = points[i + 2] * MainVisualizer.sizeScale * mul * sizeFactor * strokeScale;

                alpha = ((i + 2) * increment) + startOffset;
                float x5 = (float) ((R + c) * Math.cos(Math.toRadians(alpha))) + cx;
                float y5 = (float) ((R + c) * (Math.sin(Math.toRadians(alpha)))) + cy;
                path.cubicTo(x3, y3, x4, y4, x5, y5);


                // Second copy of the wave, rotated by half a turn
                if (mode == 1 && mirrored) {
                    a = points[i] * MainVisualizer.sizeScale * mul * sizeFactor * strokeScale;
                    alpha = (i * increment) + (startOffset + 180);
                    x3 = (float) ((a + R) * Math.cos(Math.toRadians(alpha))) + cx;
                    y3 = (float) ((a + R) * (Math.sin(Math.toRadians(alpha)))) + cy;

                    b = points[i + 1] * MainVisualizer.sizeScale * mul * sizeFactor * strokeScale;
                    alpha = ((i + 1) * increment) + (startOffset + 180);
                    x4 = (float) ((R + b) * (Math.cos(Math.toRadians(alpha)))) + cx;
                    y4 = (float) ((R + b) * Math.sin(Math.toRadians(alpha))) + cy;

                    c = points[i + 2] * MainVisualizer.sizeScale * mul * sizeFactor * strokeScale;
                    alpha = ((i + 2) * increment) + (startOffset + 180);
                    x5 = (float) ((R + c) * Math.cos(Math.toRadians(alpha))) + cx;
                    y5 = (float) ((R + c) * (Math.sin(Math.toRadians(alpha)))) + cy;
                    // The copy's contour is started once, at startOffset + 181 on the base circle,
                    // which is the main start turned by half a turn.
                    if (firstMirror) {
                        double alphaM = startOffset + 181;
                        pathA.moveTo((float) (cx + R * Math.cos(Math.toRadians(alphaM))), (float) (cy + R * Math.sin(Math.toRadians(alphaM))));
                        firstMirror = false;
                    }
                    pathA.cubicTo(x3, y3, x4, y4, x5, y5);
                }
            }


            // Keep the wave from being drawn over the inner circle
            int saveCount = 0;
            if (clipInner) {
                Path clipPath = new Path();
                float TS = 0.98f;
                clipPath.addCircle(cx, cy, R * TS, Path.Direction.CW);
                Region R1 = new Region();
                Region clip = new Region((int) (cx - R * TS), (int) (cy - R * TS), (int) (cx + R * TS), (int) (cy + R * TS));
                R1.setPath(clipPath, clip);
                saveCount = canvas.save();

                // DIFFERENCE removes the disc of radius 0.98 R, so only the fill outside it shows.
                // The extra save lets this clip be dropped before the outer restore.
                canvas.clipPath(clipPath, Region.Op.DIFFERENCE);


            }


            canvas.drawPath(path, paint);
            // The copy is drawn whenever mirrored is set, but it holds curves only when mode is
            // also 1.
            if (mirrored) {
                canvas.drawPath(pathA, paint);
            }

            if (outline) {
                RectF rectF = new RectF();
                path.computeBounds(rectF, true);
                paint.setStyle(Paint.Style.STROKE);
                Matrix mxMatrix = new Matrix();
                // Scaling about the centre pushes each point 4% further out, so a point at radius
                // 210 lands at 218.4.
                mxMatrix.postScale(1.04F, 1.04F, cx, cy);
                Path newPath = new Path(path);
                newPath.transform(mxMatrix);

                canvas.drawPath(newPath, paint);
            }


            if (clipInner) {
                canvas.restoreToCount(saveCount);
            }

        }
        canvas.restore();


    }


    private float scale;

    @Override
    public void allocate() {
        // Uses the unscaled size; draw recomputes the width with scale once the shared size scale
        // changes. history gets one slot per bar.
        strokeWidth = (config.size / (count * gapFactor)) * zoom;
        paint.setStrokeWidth(strokeWidth * strokeScale4);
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
     * Offset between indices: source[i] is eased into history[i + 3].
     */
    int lag = 3;

    /**
     * When set, doubles the rise rate from band 121 on.
     */
    boolean lateBoost = true;

    public void process(float[] source, boolean flagReset) {
        notifyLevel(source);
        float b = 1;
        float lagB = 1;

        // b and lagB are never reset, so once band 121 sets lagB to 2 and band 141 sets b to 3,
        // every later band keeps them. With decay2 at 4, a rise closes half the gap, or three
        // times the gap past band 140. A fall closes a quarter of the gap: history 10 and source 2
        // give 8. Writes past the end of history throw and are caught, so when source is as long
        // as history its last three bands are dropped.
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

        // Tapers the last three slots: count−3 becomes half of count−4, count−2 a fifth of
        // count−5, and the last slot 0. This needs a count of at least 5.
        if (edgeFix) {
            history[count - 3] = history[count - 4] / 2;
            history[count - 2] = history[count - 5] / 5;
            history[count - 1] = 0;
        }

        // The loop never writes slots 0 to 2, so they are derived from slot 3 here: a value of 10
        // gives 2, 0.2 and 0.
        history[2] = history[3] * 0.2F;
        history[1] = history[2] * 0.1F;
        history[0] = 0;


        // points is rebuilt every frame with 2 × count − 1 entries, for example 127 for 64 bars.
        points = interpolate(smooth(history, smoothRadius), 2);

    }


    public boolean edgeFix = true;

    // Reports the peak of the lowest bands to the listener
    public void notifyLevel(float[] source) {
        int pos = source.length;
        float peak = 0;
        // Only the first eight bands are checked, so source needs at least eight entries.
        for (int i = 0; i < 8; ++i)
            peak = Math.max(peak, source[i]);
        if (listener != null)
            listener.onSpeedChanged(peak);
    }


    /**
     * Centred moving average. Near the ends the window is cut short and the sum is divided by the
     * entries actually taken, so at i 0 with width 4 only indices 0 to 2 are averaged. A width of
     * 1 or less returns the same array, not a copy.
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
        // Each original value lands at every multiple-th slot, with multiple − 1 evenly spaced
        // steps between neighbours. With multiple 2, the values 3 and 5 become 3, 4, 5.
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
        // These values are reset on every call. Since the constructor calls this after the field
        // initialisers run, they are the ones a new instance starts with.
        mirrored = false;
        strokeScale4 = 1.6F;
        smoothRadius = 4;
        decay2 = 4;
        colors = new ColorScheme();
        paint = new Paint();
        paint.setColor(colors.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        // Right after this, the constructor's call to configure makes allocate set the stroke
        // width again from the configured size.
        paint.setStrokeWidth(strokeWidth * strokeScale4);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }


}
