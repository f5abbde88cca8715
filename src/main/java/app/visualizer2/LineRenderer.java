/*
 * Draws the spectrum as a polyline through one point per bar, optionally with dots. update runs
 * the peaks through smoothFrom and then processLevels, which eases values toward them, tapers the
 * last points and fades in the first five. draw joins each point to its right neighbour and takes
 * that neighbour's height from getScaledValue, so mode can mirror or repeat the second half.
 * inverted flips the drawing below the base line. configure sets count and allocates values, and
 * the constructor calls it.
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

public class LineRenderer extends BaseRenderer{


    public float lineWidthFactor;
    private float scale;
    public boolean drawBottomDots =false;
    public boolean drawTopDots = false;
    public boolean connectLines = true;
    public boolean inverted =false;
    public boolean drawLines = true;
    int offset= 5;
    boolean fastDecay=false;
    public boolean fixEdges = true;

    Context context;
    public float[] values;



    /**
     * Same setup as the other renderers. initPaint runs before configure because allocate writes
     * the stroke width into paint.
     */
    public LineRenderer(Context context, int cHeight, int cWidth, float density,
                        int peakCount,
                        AnimationParams params) {

        MainVisualizer.timeScale = 50000.0f/(float)VisualizerVer1.captureInterval;

        config  = new BoardConfig(cWidth,
                cWidth, cHeight, cHeight, 255, 255, density, density, params);

        scale=1;

        this.context = context;

        colors=new ColorScheme();
        initPaint();
        configure(cWidth,cHeight,density, peakCount);
    }






    /**
     * Reassigning the parameter swaps in smoothFrom's result for this frame only; the caller's
     * reference is not affected.
     */
    @Override
    public void update(float[] peaks) {
        peaks = smoothFrom(peaks);
        processLevels(peaks, true);
    }



    @Override
    public void draw(Canvas canvas) {



        if (!colors.enabled)
        {
            return;
        }
        super.draw(canvas);

        float prevScale = 1;

        float sizeScale = MainVisualizer.sizeScale;
        float zoom = this.zoom;

        float strokeScale = this.strokeScale;
        // Resyncs scale and strokeWidth with MainVisualizer when sizeScale moves away from or back
        // to 1. See the matching block in BarRenderer2.
        if ((sizeScale != 1) && (scale==prevScale))
        {
            scale = MainVisualizer.widthScale;
            strokeWidth = ((config.width*scale)/(count* gapFactor))*zoom;
            paint.setStrokeWidth(strokeWidth* lineWidthFactor);
        }

        else if (sizeScale == 1 &&  (scale!=prevScale))
        {

            scale = MainVisualizer.widthScale;
            strokeWidth = ((config.width*scale)/(count*gapFactor))*zoom;
            paint.setStrokeWidth(strokeWidth* lineWidthFactor);

        }

        float totalWidth = getTotalWidth();
        // Divides by canvas width times scale: 50 strokes of 30 px at scale 1.5 on a 1000 px
        // canvas give 1500/1500 = 1.
        float width = totalWidth / (canvas.getWidth()*scale);
        if (sizeFactor == 0)
            sizeFactor  =1;

        canvas.save();
        float h = config.width;
        // h2 sets small vertical gaps from the base line: 0.1% of canvas height for line ends and
        // 2% for dots.
        int h2 = BaseBoard.canvasHeight;
        int h3 = config.top;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStyle(Paint.Style.FILL);



        for (int i = 0; i < count; i++) {

            // values is created by allocate during construction, and again on every configure.
            if (values !=null ) {
                 float value = values[i];
value = (value*sizeScale*width*sizeFactor* strokeScale );



                // The second half repeats the first. With fixEdges the last three points take a
                // value one, two or three places earlier, divided by 2, 5 or 10. Example: count
                // 40, i 37 gives values[16]/2.
                if (mirrored && i >count /2)
                {
                    value = values[i-count/2];
                    value = (value*sizeScale*width*sizeFactor* strokeScale );
                    if (fixEdges)
                    {
                        if (i==count -3)
                        {
                            value = (values[i-1-count/2]*sizeScale*width*sizeFactor* strokeScale )/2;
                        }
                        else if (i==count -2)
                        {
                            value = (values[i-2-count/2]*sizeScale*width*sizeFactor* strokeScale )/5;
                        }
                        else if (i==count -1)
                        {
                            value = (values[i-3-count/2]*sizeScale*width*sizeFactor* strokeScale )/10;
                        }
                    }

                }

                float x  =getX(i);
                float y = getBaseY();


                // Canvas y grows downward, so inverted draws below the base line at y + value;
                // otherwise points sit at y - value.
                if (inverted)
                {

                     if (drawTopDots)
                         canvas.drawPoint(x, y + (h2*0.02f*scale)+value, paint);

                    // values.length equals count, so the last point has no right neighbour and
                    // gets no segment.
                    if (drawLines && i < values.length-1)
                    {
                        // The right end comes from getScaledValue, which multiplies by scale where
                        // the left end above uses sizeScale, and applies mode.
                        float scaledValue = getScaledValue(i + 1, mode, width);
                        canvas.drawLine(x, y + (h2*0.001f*scale)+value,
                                getX(i+1), y+(h2*0.001f*scale)+scaledValue, paint);}


                }
                else {

                    if (drawLines && i < values.length-1)
                    {
                    float scaledValue = getScaledValue(i + 1, mode, width);
                        canvas.drawLine(x, y - (h2*0.001f*scale)-value,
                             getX(i+1), y-(h2*0.001f*scale)-scaledValue, paint);
                    }
                    if (drawBottomDots)
                        canvas.drawPoint(x, y - (h2*0.02f*scale)-value, paint);
                }

            }
        }

        canvas.restore();
    }


    @Override
    public void allocate() {
        // Recreates values zeroed, so reconfiguring restarts the easing from flat.
        strokeWidth =((config.width)/(count* gapFactor))*zoom;
        paint.setStrokeWidth(strokeWidth* lineWidthFactor);
        values =new float[count];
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
     * Falling values drop a third of the gap. Rising values gain (gap/2) times weight times
     * divider; the division binds before the multiplications. Example: value 2, peak 8, weight 1
     * gives 5; past bin 200, weight 4 gives 2 + 12 = 14. The listener check lets update run with
     * no listener.
     */
    public void processLevels(float[] peaks, boolean palette) {
        if (listener !=null)
        reportMax(peaks);

        float weight = 1;
        float divider =1;
        for (int i = 0; i < peaks.length; i++) {
            if ( i>200)
                weight = 4;
            try {
                if (fastDecay)
                {
                    if (i>120)
                        divider = 2;
                }
                // peaks[i] drives point i+5. Bins whose index runs past count throw, and the catch
                // skips them.
                if (values[i + offset] > peaks[i])
                {
                values[i + offset] = values[i + offset]-(values[offset+i]-peaks[i])/3;
                }
                else {

                    values[i + offset] = values[i + offset] + (peaks[i] - values[i + offset]) / 2*weight*divider;
                }
            } catch (Exception e) {
            }
            // taper the last points toward zero
            if (fixEdges)
            {
                // The taper runs inside the loop, only when i reaches these indices, so it needs
                // peaks of at least count-2 elements. It runs after the bins that wrote those
                // points, so the tapered values stand.
                if (i == count - 3) {
                    values[count - 3] = values[i - 1] / 2;
                } else if (i == count - 2) {
                    values[count - 2] = values[i - 2] / 5;
                } else if (i == count - 1)
                    values[count - 1] = values[i - 3] / 10;
            }

    }
        // fade the first points in from the sixth one
        values[4] = values[5]*0.8f;
        // Multiplies down from point 5: point 0 ends at 0.8*0.8*0.6*0.6*0.5 ≈ 0.115 of it. Needs
        // count of at least 6.
        values[3] = values[4]*0.8f;
        values[2] = values[3]*0.6f;
        values[1] = values[2]*0.6f;
        values[0] = values[1]*0.5f;
    }

    /**
     * Mode 1 mirrors the second half with values[count-i], and mode 2 repeats the first half with
     * values[i-count/2]. Any other mode uses values[i]. Example: count 40, i 25 reads index 15 in
     * mode 1 and index 5 in mode 2.
     */
    public float  getScaledValue(int i,  int mode, float width)
    {
        float value  = values[i];
        value = (value*scale*width*sizeFactor* strokeScale );
        if (mode ==1)
        {
            if (i > count /2)
            {
                value =values[count-i];
                value = (value*scale*width*sizeFactor* strokeScale );

            }
        }
        else if (mode ==2)
        {
            if (i > count /2)
            {
                value =values[i-count/2];
                value = (value*scale*width*sizeFactor* strokeScale );

            }
        }
        return  value;
    }
    /**
     * Largest of the first eight peaks, floored at 0; needs eight values and a listener.
     */
    public void reportMax(float[] peaks)
    {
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

    public float getTotalWidth(){
        return count*strokeWidth;
    }

    /**
     * Turns mirroring off and sets a thinner stroke factor, 0.5, for lines and dots.
     */
    public void initPaint() {
        mirrored=false;
        lineWidthFactor = 0.5f;
        colors=new ColorScheme();

        paint = new Paint();
        paint.setColor(colors.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setStrokeWidth(strokeWidth* lineWidthFactor);
        paint.setStrokeCap(Paint.Cap.ROUND);

    }
}
