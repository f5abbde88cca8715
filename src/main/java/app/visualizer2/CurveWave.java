/*
 * Draws two filled curves along a row of points whose heights follow an eased copy of the volume
 * bins. process moves the 500-slot smoothed array toward each frame's bins, shapes both ends, and
 * reports the peak of the first bins to the speed listener. draw builds one path from smoothed[i]
 * and a second from smoothed[i + 5], drawing the first at alpha 100 and the second opaque, inside
 * a save and restore around an optional rotation matrix. With linkPoints set, dots and straight
 * segments are drawn instead of the paths. The listener must be set before the first update,
 * because reportPeak calls it without a check.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import app.animation.AnimationParams;
import app.board.BoardConfig;
import app.board.ColorScheme;
import app.falling.BoardConfig.SpeedListener;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class CurveWave extends BaseRenderer {
    Context context ;
    public CurveWave(Context context, int height, int width, float strokeWidth, int count, AnimationParams config){
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        this.config = new BoardConfig(width,width, height,height, 255, 255, strokeWidth, strokeWidth, config);
        scale = 1;
        this.context = context;
        colors = new ColorScheme();
        initPaint();
        // The arguments fill configure's left, top and density slots, so config.left starts at
        // width, config.top at height and config.width at strokeWidth.
        configure(width, height, strokeWidth, count);
    }

    @Override
    public void update(float[] volumes) {
        process(volumes,true);
    }

    public float strokeScale6;
    public boolean showBottomDots = false;
    public boolean showTopDots = false;
    private float scale ; // width scale

    public boolean showLines = true;
    public boolean linkPoints = false;
    public boolean drawCurves = true;
    int offset4 = 3;
    boolean boostHigh = true;

    public float[] smoothed ;
    float[][] points;
    public boolean mirrorEnds = true;
    @Override
    public void draw(Canvas canvas) {
        if(!colors.enabled)
            return;
        super.draw(canvas);
        // The stroke width is recomputed only when sizeScale moves to or from 1, and it then
        // adopts the current widthScale.
        if(MainVisualizer.sizeScale!=1 && scale == 1)
        {
            scale = MainVisualizer.widthScale;
            strokeWidth = ((config.width * scale)/(count*gapFactor)) * zoom;
            paint.setStrokeWidth(strokeWidth * strokeScale6);
        }
        else if(MainVisualizer.sizeScale==1 && scale != 1)
        {
            scale = MainVisualizer.widthScale;
            strokeWidth = ((config.width * scale)/(count*gapFactor)) * zoom;
            paint.setStrokeWidth(strokeWidth * strokeScale6);
        }
        // delta divides by the scaled canvas width. For example, 64 strokes of 16.875 on a
        // 1080-wide canvas at scale 1 give 1.
        float delta = getTotalWidth() / (canvas.getWidth() * scale) ;
        if(sizeFactor==0)
            sizeFactor = 1;
        canvas.save();
        // rotate comes from BaseRenderer. A null result leaves the canvas untransformed, and the
        // surrounding save and restore keep any rotation away from later drawing.
        Matrix matrix = rotate(padLeft,padTop);
        if (matrix != null) {
            canvas.concat(matrix);
        }
        paint.setStyle(Paint.Style.STROKE);
        // The later call wins, so the paths are filled rather than stroked.
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        // second curve, drawn from the values shifted by five bins
        Path path2 = new Path();
        float base = getBaseY();

        // Both paths start below the base line by 0.5% of the canvas height, so the fill begins
        // under the base.
        path.moveTo(getX(0),base+(BaseBoard.canvasHeight*0.005f * scale));
        path2.moveTo(getX(0),base+(BaseBoard.canvasHeight*0.005f * scale));
        for (int i = 0; i < count; i++) {
            if (smoothed == null)
                continue;

            float amplitude = smoothed[i] * MainVisualizer.sizeScale * delta * sizeFactor * strokeScale;
            float xPos = getX(i);
            float yPos = getBaseY();

            if(linkPoints)
            {
                // Top dots are placed at yPos plus amplitude, which on a Canvas is below the base
                // line.
                if(showTopDots)
                    canvas.drawPoint(xPos,(yPos + (BaseBoard.canvasHeight*0.02f * scale) + amplitude),paint);

                if(drawCurves && i < count- 1)
                {
                    // In this branch the neighbour's height comes from getMirrorAmplitude, which
                    // follows mode and multiplies by scale instead of sizeScale.
                    float amp2 = getMirrorAmplitude(i + 1,mode,delta);

                    canvas.drawLine(xPos,
                            (yPos + (BaseBoard.canvasHeight*0.001f * scale) + amplitude)
                            ,getX(i + 1),
                            (yPos + (BaseBoard.canvasHeight*0.001f * scale) + amp2) , paint);
                }
            }
            else
            {
                // Each step adds one cubic whose control points sit at bars i and i + 1 and whose
                // end point is bar i + 2. Stopping before count - 2 keeps i + 2 inside the row.
                // The last step, i = count - 3, lowers its end point by 0.5% of the canvas height.
                if (drawCurves && i < count-2)
                {
                    float offset = 0;
                    if(i==count - 3)
                        offset = BaseBoard.canvasHeight*0.005f * scale;
                    path.cubicTo(getX(i),(yPos -   smoothed[i] * MainVisualizer.sizeScale * delta * sizeFactor * strokeScale)
                            ,getX(i+1),((yPos -   smoothed[i + 1] * MainVisualizer.sizeScale * delta * sizeFactor * strokeScale))
                            ,getX(i+2),( yPos - (smoothed[i + 2] * MainVisualizer.sizeScale * delta * sizeFactor * strokeScale) + offset));

                    // The second curve reads five slots further on, so its last step reads
                    // smoothed[count + 4], which process sets to 0 when mirrorEnds is on.
                    path2.cubicTo(getX(i),(yPos -   smoothed[i + 5] * MainVisualizer.sizeScale * delta * sizeFactor * strokeScale)
                            ,getX(i+1),((yPos -   smoothed[i + 6] * MainVisualizer.sizeScale * delta * sizeFactor * strokeScale))
                            ,getX(i+2),( yPos - (smoothed[i + 7] * MainVisualizer.sizeScale * delta* sizeFactor * strokeScale) + offset));
                }
                if(showBottomDots)
                    canvas.drawPoint(xPos,(yPos  - (BaseBoard.canvasHeight*0.02f * scale) - amplitude),paint);
            }
        }
        // The shifted curve is drawn last and fully opaque, over the translucent first curve.
        paint.setAlpha(100);
        canvas.drawPath(path,paint);
        paint.setAlpha(255);

        canvas.drawPath(path2,paint);
        canvas.restore();

    }

    @Override
    public void allocate() {
        strokeWidth = ((config.width / (count*gapFactor)) * zoom);
        paint.setStrokeWidth(strokeWidth * strokeScale6);
        points = new float[count][2];
        // smoothed has a fixed 500 slots, whatever count is. process can write at i + 3 for up to
        // 497 bins, and the mirrored tail at count + 4 stays in range while count is below 496.
        smoothed = new float[500];
    }

    @Override
    public void setListener(SpeedListener listener) {
        this.listener = listener;

    }


    @Override
    public void configure(int left, int top,float density, int count) {
        gapFactor = 1f;
        config.left = left;
        this.count = count;
        config.top = top;
        config.width = density;
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        allocate();
    }

    /**
     * Bin i feeds slot i + 3. A slot above its bin loses half the gap. A slot below its bin gains
     * a fifth of the gap, multiplied by 3 after bin 140 and by 2 after bin 120 when boostHigh is
     * set. Rising from 0 toward 10 therefore adds 2 at bin 10 but 12 at bin 150, which overshoots
     * the bin. Writes out of range are caught and skipped. heap is not read.
     */
    public void process(float[] volumes,boolean heap)
    {

        reportPeak(volumes);
        int miniStep = 1;
        int len = volumes.length;
        float mini = 1;
        int slowDownStart = 140;
        for(int i = 0;i<len;i++)
        {
            if (i > slowDownStart) {
                miniStep = 3;
            }
            try {
                if(boostHigh && i>120)
                    mini = 2;
                // falls faster than it rises
                if(smoothed[i + offset4] > volumes[i]) {
                    smoothed[i + offset4] -= (smoothed[i+ offset4] - volumes[i]) / 2f ;
                } else {
                    smoothed[i + offset4] += ((volumes[i] - smoothed[i+ offset4]) / 5) * miniStep * mini;


                }
            }catch(Exception e){}
        }
        // Slot count - 3 becomes half of count - 4, count - 2 becomes a fifth of count - 5, and
        // count - 1 becomes zero. The same three values are copied to count + 2 to count + 4,
        // which the second path, shifted by five, reads in its last step. With slots count - 4 and
        // count - 5 at 40 and 50, the three become 20, 10 and 0.
        if(mirrorEnds)
        {
            smoothed[count - 3] = smoothed[count - 4] / 2f;
            smoothed[count - 2] = smoothed[count - 5] / 5f;
            smoothed[count - 1] = 0;

            smoothed[count + 2] = smoothed[count - 4] / 2f;
            smoothed[count + 3] = smoothed[count - 5] / 5f;
            smoothed[count + 4] = 0;
        }
        // Rewrites the left end so both curves rise from the base: with smoothed[3] at 50, slots
        // 2, 1 and 0 become 30, 18 and 0.
        float t = 0.6f;
        smoothed[2] = smoothed[3] * t;
        t = 0.6f;
        smoothed[1] = smoothed[2] * t;
        smoothed[0] = 0;
    }
    /**
     * Takes the largest of the first eight bins, whatever the array length, and passes it to the
     * listener.
     */
    public void reportPeak(float[] volumes)
    {
        int i = 0;
        float p = 0f;
        int len = volumes.length;
        int count = len > 122 ? 8 : 8;
        while (i<count)
        {
            float v = volumes[i];
            p = Math.max(p,v);
            i++;
        }
        listener.onSpeedChanged(p);
    }

    /**
     * Mode 1 reflects the right half, so with count 64 index 40 reads slot 24. Mode 2 repeats the
     * left half, so index 40 reads slot 8. Any other mode, or an index at or below count/2, keeps
     * smoothed[i].
     */
    public float getMirrorAmplitude(int i, int m, float delta)
    {
        float amp = smoothed[i]* scale * delta * sizeFactor * strokeScale;
        switch (m)
        {
            case 1:
                if (i <= count/2)
                    break;
                else
                    amp = smoothed[count - i] * scale * delta * sizeFactor * strokeScale;
                break;
            case 2:
                if (i <= count/2)
                    break;
                else
                    amp = smoothed[i -count/2] * scale * delta * sizeFactor * strokeScale;
                break;
        }
        return amp;
    }


    /**
     * Once draw has recomputed strokeWidth it includes scale, so points sit one stroke width
     * apart, starting at the scaled touch offset plus config.left.
     */
    public float getX(int i) {
        return ((BaseBoard.touchX + config.left) * scale) + (i * strokeWidth);
    }

    public float getBaseY() {
        return (BaseBoard.touchY + config.top) * scale ;
    }

    /**
     * This means the length of the render.
     *
     * @return count times the stroke width
     */
    public float getTotalWidth() {
        return count * strokeWidth;
    }

    /**
     * Turns mirroring off and sets a 0.3 stroke scale. The stroke width put on the paint here is
     * replaced when configure calls allocate.
     */
    public void initPaint() {
        mirrored = false;
        strokeScale6 = 0.3f;

        colors = new ColorScheme();
        paint = new Paint();
        paint.setColor(colors.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setStrokeWidth(strokeWidth * strokeScale6);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

}
