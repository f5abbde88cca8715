/*
 * Draws the spectrum as a filled wave clipped to the sticker's outline. processLevels eases a
 * fixed 500-slot buffer toward incoming peaks, shapes both ends and smooths it into smoothed. draw
 * builds a path of cubic curves through smoothed that starts and ends just below the base line. It
 * intersects the path's region with the region of ClipPaths.getClipPath(source), fills the result,
 * and can stroke a copy shifted 10 px up under the same kind of clip as a shadow line. configure
 * sets count and allocates the buffer, and the constructor calls it.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import app.animation.AnimationParams;
import app.board.BoardConfig;
import app.board.ColorScheme;
import app.clip.ClipPaths;
import app.falling.BoardConfig.SpeedListener;
import app.sticker.StickerItem;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class WaveRenderer extends BaseRenderer{


    public float lineWidthFactor;
    private float scale;
    public boolean fillEnabled =false;
    public boolean reversed =false;
    public boolean drawFlag = true;
    public boolean hideBase = false;
    public boolean showShadow = true;


    public int smoothWindow=6;
    public float threshold=5;
    public float decayRatio =1.1f;
    int offset = 0;
    boolean fastDecay=true;
    public boolean fixEdges = true;
    public float[] smoothed;
    public float[] peaks;
    Context context;
    StickerItem source;



    /**
     * source is kept because every draw asks ClipPaths for its clip path.
     */
    public WaveRenderer(Context context, int cHeight, int cWidth, float density,
                        int peakCount,
                        AnimationParams params, StickerItem source) {

        MainVisualizer.timeScale = 50000.0f/(float)VisualizerVer1.captureInterval;

        config  = new BoardConfig(cWidth,
                cWidth, cHeight, cHeight, 255, 255, density, density, params);

        scale=1;

        this.context = context;
        this.source =source;

        colors=new ColorScheme();
        initPaint();
        configure(cWidth,cHeight,density, peakCount);
    }


    /**
     * Same box filter as BarRenderer2; with smoothWindow 6, half is 3, so each output averages up
     * to seven samples.
     */
    public static float[] smooth(float[] input, int radius) {
        if (radius <= 1) return input;

        float[] output = new float[input.length];
        int len = input.length;
        int half = radius / 2;

        for (int i = 0; i < len; i++) {
            float sum = 0f;
            int count = 0;

            for (int j = i - half; j <= i + half; j++) {
                if (j >= 0 && j < len) {
                    sum += input[j];
                    count++;
                }
            }

            output[i] = sum / count;
        }

        return output;
    }

    @Override
    public void update(float[] peaks) {
        processLevels(peaks, true);
    }



    @Override
    public void draw(Canvas canvas) {


if (!colors.enabled)
{
    return;
}
        super.draw(canvas);
        float prevScale = 1f;

        // Resyncs scale and strokeWidth with MainVisualizer when sizeScale moves away from or back
        // to 1.
        if ((MainVisualizer.sizeScale != 1) &&  (scale==prevScale))
        {
            scale = MainVisualizer.widthScale;
            strokeWidth = ((config.width *scale)/(count*gapFactor))*zoom;
            paint.setStrokeWidth(strokeWidth*lineWidthFactor);
        }

        else if (MainVisualizer.sizeScale == 1 &&  (scale!=prevScale))
        {

            scale = MainVisualizer.widthScale;
            strokeWidth = ((config.width *scale)/(count*gapFactor))*zoom;
            paint.setStrokeWidth(strokeWidth*lineWidthFactor);

        }

        float width = getTotalWidth() / (canvas.getWidth()*scale);
        if (sizeFactor == 0)
            sizeFactor =1;

        canvas.save();

    paint.setStyle(Paint.Style.STROKE);



        paint.setStyle(Paint.Style.FILL);

        Path path = new Path();
        // Starts 0.5% of canvas height below the base line at the first x, so the filled shape's
        // left edge lies under the base line.
        path.moveTo(getX(0), getBaseY()+((0.005f*BaseBoard.canvasHeight*scale)));


        for (int i = 0; i < count; i++) {

            if (  smoothed!=null) {
                float baseY = (getBaseY());


                // Each cubic takes heights from smoothed[i+5] to smoothed[i+7] and ends at
                // getX(i+2). The loop stops at count-2, so the last segment reads
                // smoothed[count+4] and ends at getX(count-1).
                int xLimit = count-2;

                if (i < xLimit) {
                    float calibration =0;
                    // the last curve segment ends slightly below the base line
                    if (i==xLimit-1)
                    {
                        calibration = (0.005f*BaseBoard.canvasHeight*scale);
                    }
                    path.cubicTo(getX(i), baseY - (smoothed[i + 5] * MainVisualizer.sizeScale * width * sizeFactor * strokeScale),
                            getX(i + 1), baseY - (smoothed[i + 6] * MainVisualizer.sizeScale * width * sizeFactor * strokeScale),
                            getX(i + 2), baseY - (smoothed[i + 7] * MainVisualizer.sizeScale * width * sizeFactor * strokeScale) + calibration);
                }

             // After the last curve the path drops to just below the base line; the region built
             // from it treats the contour as closed.
             if (i == count-3)
                {
                    float calibration =(0.005f*BaseBoard.canvasHeight*scale);
                    path.lineTo(getX(i + 2), getBaseY()+calibration);
                }
            }

        }

        paint.setStyle(Paint.Style.FILL);
        Region clipRegion = new Region();
        Region path2 = new Region();
        // Both the wave and the clip path become integer-pixel regions bounded by the canvas.
        // Their intersection keeps the fill inside the sticker outline and is drawn through its
        // boundary path.
        path2.setPath(path, new Region(0, 0, canvas.getWidth(), canvas.getHeight()));
        Region roundRectRegion = new Region();
        roundRectRegion.setPath(ClipPaths.getClipPath(source), new Region(0, 0, canvas.getWidth(), canvas.getHeight()));
        clipRegion.op(path2, roundRectRegion, Region.Op.INTERSECT);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(clipRegion.getBoundaryPath(), paint);
        // The shadow strokes the wave outline 10 px higher and clips it to the shifted wave
        // intersected with the sticker outline. The paint is left in STROKE style, which is why
        // draw sets FILL again at the start.
        if (showShadow) {

            paint.setStyle(Paint.Style.STROKE);

            canvas.save();
            // offset moves the path in place. The fill is already drawn and the path is local to
            // this frame, so nothing else sees the shift.
            path.offset(0,-10);
            path2.setPath(path, new Region(0, 0, canvas.getWidth(), canvas.getHeight()));
            roundRectRegion.setPath(ClipPaths.getClipPath(source), new Region(0, 0, canvas.getWidth(), canvas.getHeight()));
            clipRegion.op(path2, roundRectRegion, Region.Op.INTERSECT);
            canvas.clipPath(clipRegion.getBoundaryPath());
            canvas.drawPath(path, paint);
            canvas.restore();
        }
        canvas.restore();
    }


    @Override
    public void allocate() {
        strokeWidth =((config.width)/(count*gapFactor))*zoom;
        paint.setStrokeWidth(strokeWidth*lineWidthFactor);
        // The buffer is fixed at 500 slots whatever count is; draw and the edge taper touch up to
        // index count+4. Reconfiguring zeroes it.
        peaks = new float[500];
    }

    @Override
    public void setListener(SpeedListener listener) {
        this.listener=listener;
    }

    @Override
    public void configure(int left, int top, float width,  int count) {

        gapFactor=1f;
        config.left=left;
        this.count= count;
        config.top=top;
        config.width=width;


        MainVisualizer.timeScale = 50000.0f/(float)VisualizerVer1.captureInterval;

        allocate();
    }

    /**
     * Easing with offset 0. Falling within decayRatio drops a tenth of the gap, otherwise
     * gap/threshold. Rising adds a tenth or gap/threshold, times weight (3 past bin 140) and
     * steepness (2 past bin 120 while fastDecay is true). Example: value 10, peak 30, 11 < 30, so
     * 10 + 20/5 = 14; at bin 150 it would be 10 + 4*3*2 = 34.
     */
    public void processLevels(float[] peaks, boolean palette) {

        reportMax(peaks);

        float weight = 1;
        float steepness  = 1;
        for (int i = 0; i < peaks.length; i++) {
            if ( i>140)
                weight = 3;
            try {
                if (fastDecay)
            {
                    if (i>120)
                        steepness  = 2;
            }
                if (this.peaks[i + offset] > peaks[i])
                {
                    if (this.peaks[i + offset] < peaks[i]*decayRatio)
                    {
                        this.peaks[i + offset] = this.peaks[i + offset]-((this.peaks[i+offset]-peaks[i])/10);
                    }
                    else{
                        this.peaks[i + offset] = this.peaks[i + offset]-((this.peaks[i+offset]-peaks[i])/threshold);
                    }
                }
                else {
                    if (this.peaks[i + offset]*decayRatio > peaks[i])
                    {
                        this.peaks[i + offset] = this.peaks[i+offset]+((peaks[i]-this.peaks[i+offset])/10)*weight*steepness;
                    }
                    else {

                        this.peaks[i + offset] = this.peaks[i + offset] + ((peaks[i] - this.peaks[i + offset]) / threshold) * weight * steepness;
                    }
                }
            } catch (Exception e) {
            }
        }
        // taper the last bins toward zero
        if (fixEdges) {
            // Needs count of at most 495.
            this.peaks[count + 2] = this.peaks[count + 1] / 2;
            // Slots count+2 to count+4 are the last three values the final cubic reads, so the
            // wave's right end falls toward the base line.
            this.peaks[count + 3] = this.peaks[count] / 5;
            this.peaks[count + 4] = 0;
        }
        // Draw starts reading at index 5, so these low left values reach the wave only through
        // smoothing: smoothed[5] averages indices 2 to 8.
        this.peaks[2] =this.peaks[3]*0.2f;
        this.peaks[1] =this.peaks[2]*0.1f;
        this.peaks[0] =0;
    smoothed = smooth(this.peaks, smoothWindow);
    }

    public void reportMax(float[] peaks)
    {
        int peakCount = peaks.length;
        float maxAmplitude = 0;
        for (int i = 0; i < 8; i++) {
            float mag = peaks[i];
            maxAmplitude = (Math.max(maxAmplitude, mag));
        }
        listener.onSpeedChanged(maxAmplitude);
    }

    public float getX(int i) {
        return (BaseBoard.touchX+config.left)* scale + i*strokeWidth;
    }

    public float getBaseY() {
        return (BaseBoard.touchY+config.top)*scale;
    }

    public float getTotalWidth()
    {
        return count*strokeWidth;
    }

    /**
     * The stroke width matters only for the shadow line, because the wave itself is filled.
     */
    public void initPaint() {
mirrored=false;
        lineWidthFactor = 0.3f;

        colors=new ColorScheme();

        paint = new Paint();
        paint.setColor(colors.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setStrokeWidth(strokeWidth*lineWidthFactor);
        paint.setStrokeCap(Paint.Cap.ROUND);

    }
}
