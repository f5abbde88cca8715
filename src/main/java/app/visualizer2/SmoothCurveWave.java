/*
 * Draws one translucent filled curve whose heights follow volume bins that are eased, smoothed
 * with a moving average and then linearly resampled. process moves buffer, one slot per bar,
 * toward each frame's bins and shapes its start. It then averages buffer over a window of up to
 * five slots and doubles its resolution into smoothed. draw reads smoothed one slot per bar, so
 * the curve spans only the first half of buffer. smoothed stays null until the first process call,
 * and until then draw adds no points.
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
import app.videoencoder.VisualUtils;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class SmoothCurveWave extends BaseRenderer {
    Context context ;
    public SmoothCurveWave(Context context, int height, int width, float strokeWidth, int count, AnimationParams config){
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


    public float strokeScale7;
    public boolean showBottomDots = false;
    public boolean showTopDots = false;
    private float scale ; // width scale

    public boolean showLines = true;
    public boolean linkPoints = false;
    public boolean drawCurves = false;
    int offset5 = 3;
    boolean boostHigh = true;

    public float[] buffer ;

    public float[] smoothed ;
    /**
     * Passed to movingAverage as its window size; 4 gives a window of up to five slots.
     */
    public int smoothWindow = 4;
    public boolean useInterpolation = false;
    /**
     * Divides the easing step: a slot above its bin falls by gap / damping, and a slot below it
     * rises by gap / (damping / 2) before the boosts are applied.
     */
    public float damping = 4;
    public boolean mirrorEnds = false;
    @Override
    public void draw(Canvas canvas) {
        if(!colors.enabled)
            return;
        super.draw(canvas);
        if(MainVisualizer.sizeScale!=1 && scale == 1)
        {
            scale = MainVisualizer.widthScale;
            strokeWidth = ((config.width * scale)/(count*gapFactor)) * zoom;
            paint.setStrokeWidth(strokeWidth * strokeScale7);
        }
        else if(MainVisualizer.sizeScale==1 && scale != 1)
        {
            scale = MainVisualizer.widthScale;
            strokeWidth = ((config.width * scale)/(count*gapFactor)) * zoom;
            paint.setStrokeWidth(strokeWidth * strokeScale7);
        }
        // ratio uses the scaled canvas width: 64 strokes of 16.875 on a 1080-wide canvas at scale
        // 1 give 1.
        float ratio = getTotalWidth() / (canvas.getWidth() * scale);
        if(sizeFactor==0)
            sizeFactor = 1;
        canvas.save();
        Matrix matrix = rotate(padLeft,padTop);
        if (matrix != null) {
            canvas.concat(matrix);
        }
        float w = config.width;
        int h = BaseBoard.canvasWidth;
        float h2 = config.top;
        paint.setStyle(Paint.Style.STROKE);
        // The later call wins, so the path is filled.
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();

        path.moveTo(getX(0),getBaseY() + (BaseBoard.canvasHeight*0.005f * scale));

        for (int i = 0; i < count; i++) {
            if (smoothed == null)
                continue;

            float amplitude = smoothed[i] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale;

            // With mirroring on, bars past the middle repeat the left half: with count 64, bar 40
            // uses smoothed[8], and with mirrorEnds set the last three use smoothed[28] divided by
            // 2, 5 and 10. This amplitude feeds only the dots and straight segments; the path
            // reads smoothed directly.
            if(mirrored && i > count / 2)
            {
                amplitude = smoothed[(i-count/2)] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale;

                if(mirrorEnds)
                {
                    if(i==count - 3)
                        amplitude = smoothed[(i-1- count/2)] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale / 2f;
                    else if(i==count - 2)
                        amplitude = smoothed[(i-2- count/2)] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale / 5f;
                    else if(i==count - 1)
                        amplitude = smoothed[(i-3- count/2)] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale / 10f;
                }
            }

            float xPos = getX(i);
            float yPos = getBaseY();

            if(linkPoints)
            {
                if(showTopDots)
                    canvas.drawPoint(xPos,(yPos + (BaseBoard.canvasHeight*0.02f * scale) + amplitude),paint);

                if(drawCurves && i < count- 1)
                {
                    // getMirrorAmplitude picks the neighbour's slot by mode and multiplies by
                    // scale instead of sizeScale.
                    float amp2 = getMirrorAmplitude(i + 1,mode,ratio);

                    canvas.drawLine(xPos,
                            (yPos + (BaseBoard.canvasHeight*0.001f * scale) + amplitude)
                            ,getX(i + 1),
                            (yPos + (BaseBoard.canvasHeight*0.001f * scale) + amp2) , paint);
                }
            }
            else
            {
                // Each step adds a cubic with control points at bars i and i + 1 that ends at bar
                // i + 2; i stops at count - 3, so i + 2 stays inside the row.
                if (drawCurves && i < count-2)
                {
                    float endY = yPos - (smoothed[i + 2] * MainVisualizer.sizeScale * ratio* sizeFactor * strokeScale);
                    // the last segment ends on the base line
                    if(i==count - 3)
                    {
                        // The end point sits 0.5% of the canvas height below the base line, which
                        // matches the start set by moveTo. The logged value is the unpinned height
                        // shifted by the same offset.
                        float offset = BaseBoard.canvasHeight*0.005f * scale;
                        endY = yPos + offset;
                        VisualUtils.logDebug(i+" "+(yPos -   smoothed[i + 2] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale + offset));
                    }
                    path.cubicTo(getX(i),(yPos -   smoothed[i] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale)
                            ,getX(i+1),((yPos -   smoothed[i + 1] * MainVisualizer.sizeScale * ratio * sizeFactor * strokeScale))
                            ,getX(i+2),endY);
                }
                if(showBottomDots)
                    canvas.drawPoint(xPos,(yPos  - (BaseBoard.canvasHeight*0.02f * scale) - amplitude),paint);
            }
        }

        // Only this translucent path is drawn. Alpha is set back to 255 so the shared paint is
        // opaque for later use.
        paint.setAlpha(100);
        canvas.drawPath(path,paint);
        paint.setAlpha(255);

        canvas.restore();

    }

    @Override
    public void allocate() {
        strokeWidth = ((config.width / (count*gapFactor)) * zoom);
        paint.setStrokeWidth(strokeWidth * strokeScale7);

        // Only buffer is sized here. smoothed is created by process and has 2 * count - 1 slots.
        buffer = new float[count];
    }

    @Override
    public void setListener(SpeedListener listener) {
        this.listener = listener;

    }


    @Override
    public void configure(int left, int top,float density, int count) {
        gapFactor = 1;
        config.left = left;
        this.count = count;
        config.top = top;
        config.width = density;
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        allocate();
    }

    /**
     * Bin i feeds slot i + 3, so bins past count - 4 throw and are caught. With damping 4, a slot
     * at 10 above a bin of 0 becomes 7.5. A slot at 0 below a bin of 10 gains 5, tripled after bin
     * 140 and doubled after bin 120 when boostHigh is set, so the gain is 30 at bin 150.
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
                if(buffer[i + offset5] > volumes[i]) {
                    buffer[i + offset5] -= (buffer[i+ offset5] - volumes[i]) / damping ;
                } else {
                    buffer[i + offset5] += ((volumes[i] - buffer[i+ offset5]) / (damping / 2)) * miniStep * mini;
                }
            }catch(Exception e){}
        }
        // mirrorEnds is false by default. When it is set, the last three slots taper from count -
        // 4 and count - 5 down to 0.
        if(mirrorEnds) {
            buffer[count - 3] = buffer[count - 4] / 2f;
            buffer[count - 2] = buffer[count - 5] / 5f;
            buffer[count - 1] = 0;
        }
        // Presses the start hard toward zero: with buffer[3] at 50, slots 2, 1 and 0 become 10, 1
        // and 0.
        float t = 0.2f;
        buffer[2] = buffer[3] * t;
        t = 0.1f;
        buffer[1] = buffer[2] * t;
        buffer[0] = 0;

        // averaged, then doubled in resolution
        smoothed = interpolateSeries(movingAverage(buffer, smoothWindow), 2);
    }

    /**
     * Takes the largest of the first eight bins, whatever the array length, and skips the call
     * when no listener is set.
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
        if(listener!= null)
            listener.onSpeedChanged(p);
    }

    /**
     * Mode 1 reflects past the middle, so with count 64 index 40 reads smoothed[24]. Mode 2
     * repeats the left half, so index 40 reads smoothed[8]. Other modes, or indices up to count/2,
     * keep smoothed[i]. These indices point into the resampled array, where each even slot holds
     * the averaged buffer slot at half that index.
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
     * Turns mirroring off, sets a 1.6 stroke scale and sets smoothWindow and damping to 4. The
     * stroke width put on the paint here is replaced when configure calls allocate.
     */
    public void initPaint() {
        mirrored = false;
        strokeScale7 = 1.6f;
        smoothWindow = 4;
        damping = 4;
        colors = new ColorScheme();
        paint = new Paint();
        paint.setColor(colors.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setStrokeWidth(strokeWidth * strokeScale7);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * With a window size of 1 or less, the input array itself is returned. Otherwise each slot
     * averages the slots within half the size on either side, so size 4 averages up to five slots,
     * and fewer at the edges. For [0, 1, 10, 4, 5], slot 0 is 11 / 3 and slot 2 is 4. The divisor
     * is never zero, because slot i itself is always counted.
     */
    public static float[] movingAverage(float[] input, int maxWindowSize) {
        if (maxWindowSize <= 1) return input;

        float[] result = new float[input.length];
        int halfWindow = maxWindowSize / 2;

        for (int i = 0; i < input.length; i++) {
            float sum = 0;
            int count = 0;

            for (int j = i - halfWindow; j <= i + halfWindow; j++) {
                if (j >= 0 && j < input.length) {
                    sum += input[j];
                    count++;
                }
            }
            result[i] = sum / count;
        }
        return result;
    }
    /**
     * Puts input slot i at index i * factor and fills the gaps with equal steps toward the next
     * slot, giving length * factor - factor + 1 slots in all. For example, [2, 6] with factor 2
     * becomes [2, 4, 6], and 64 slots become 127. Nothing is filled after the last slot.
     */
    public static float[] interpolateSeries(float[] input, int factor) {
        int newLength = (input.length * factor) - factor + 1;
        float[] interpolated = new float[newLength];

        for (int i = 0; i < input.length; i++) {
            int baseIndex = i * factor;
            interpolated[baseIndex] = input[i];

            // Linear interpolation between points
            if (i < input.length - 1) {
                float step = (input[i + 1] - input[i]) / factor;
                for (int j = 1; j < factor; j++) {
                    interpolated[baseIndex + j] = interpolated[baseIndex + j - 1] + step;
                }
            }
        }
        return interpolated;
    }

    /**
     * Reapplies the stroke width after strokeWidth or strokeScale7 changes, since the paint keeps
     * its own value.
     */
    public void updateStroke()
    {
        paint.setStrokeWidth(strokeWidth * strokeScale7);
    }

}
