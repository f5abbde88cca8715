/*
 * Turns spectrum magnitudes into vertical bars. update passes each frame's peaks to processLevels,
 * which eases a per-bar level array toward them with separate rise and fall rates, tapers the last
 * bars and box-smooths the result into smoothedLevels. draw reads smoothedLevels and sizes the
 * bars from the canvas width and the shared MainVisualizer scales. For each bar it draws a line,
 * an optional downward reflection and a round cap dot, all inside the matrix from buildMatrix.
 * configure must run before update or draw, and the constructor calls it; reportMax calls the
 * listener without a null check, so a listener must be set before the first update.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.animation.AnimationParams;
import app.board.BoardConfig;
import app.board.ColorScheme;
import app.falling.BoardConfig.SpeedListener;
import app.videoencoder.VisualUtils;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class BarRenderer2 extends BaseRenderer{


    Context context;
    private float scale;
    float[] levels;
    public float[] smoothedLevels;
    public float lineWidthFactor;
    float[][] barHistory;
    public boolean showPeaks=false;
    public boolean invert=false;

    public boolean smoothLevels=true;
    public boolean useInterp =false;
    public float capOffset;
    public boolean flat = true;

    public boolean drawReflection = true;
    int offset= 5;

    boolean fastDecay=false;

    public float decayFactor =1.8f;
    public float riseFactor =1.2f;

    public int smoothWindow=2;
    public boolean fixEdges = true;



    /**
     * Sets the shared MainVisualizer.timeScale from the capture interval and builds the board
     * config and paint. It then calls configure with cWidth as left, cHeight as top and density as
     * width, and arrays are sized by peakCount. initPaint must come first because allocate writes
     * the stroke width into paint.
     */
    public BarRenderer2(Context context, int cHeight, int cWidth, float density,
                       int peakCount,
                       AnimationParams params) {

        MainVisualizer.timeScale = 50000.0f/(float)VisualizerVer1.captureInterval;

        config  = new BoardConfig(cWidth,
                cWidth, cHeight, cHeight, 255, 255, density, density,params);

        scale=1;

        this.context = context;


        initPaint();
        configure(cWidth,cHeight,density, peakCount);
    }

    /**
     * Box filter: each output is the mean of the inputs within radius/2 places on either side,
     * counting only indices inside the array, so the ends average fewer values. For radius 2, half
     * is 1: output[0] = (in[0]+in[1])/2 and output[3] = (in[2]+in[3]+in[4])/3. A radius of 1 or
     * less returns the input array itself, not a new one.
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

            // count is at least 1 because j == i is always in range, so this never divides by
            // zero.
            output[i] = sum / count;
        }

        return output;
    }


    @Override
    public void update(float[] levels) {
        processLevels(levels, true);
    }

    @Override
    public void draw(Canvas canvas) {

        // A disabled color scheme skips the whole frame, including super.draw.
        if (!colors.enabled)
        {
            return;
        }
        super.draw(canvas);

        float prev = 1;

        // scale starts at 1. This branch adopts widthScale once sizeScale leaves 1; the next
        // branch resyncs when sizeScale returns to 1 after scale changed. Both recompute
        // strokeWidth so getX spacing follows the new scale. Example: width 1000, scale 1.5, count
        // 50, gapFactor 1, zoom 1 gives strokeWidth 30 and a paint stroke of 18.
        if ((MainVisualizer.sizeScale != 1) && (scale==prev))
        {
            scale = MainVisualizer.widthScale;
            strokeWidth = ((config.width*scale)/(count* gapFactor))*zoom;
            paint.setStrokeWidth(strokeWidth* lineWidthFactor);
        }

        else if (MainVisualizer.sizeScale == 1 &&  (scale!=prev))
        {

            scale = MainVisualizer.widthScale;
            strokeWidth = ((config.width*scale)/(count*gapFactor))*zoom;
            paint.setStrokeWidth(strokeWidth*lineWidthFactor);

        }


        if (sizeFactor == 0)
            sizeFactor =1;

        // Bar heights scale with how much of the canvas the bars span: 50 bars of 20 px on a 1000
        // px canvas give 1.0.
        float width = getTotalWidth()/ (canvas.getWidth())  ;

        rotate(padLeft, padTop);
        canvas.save();


        if (buildMatrix()!=null)
            canvas.concat(buildMatrix());


        for (int i = 0; i < count; i++) {

            // Skips drawing until processLevels has produced smoothedLevels, and whenever count
            // exceeds its length, so no index goes out of range.
            if (smoothedLevels !=null && count<=smoothedLevels.length )
            {

                float value = (smoothedLevels[i]*MainVisualizer.sizeScale*width*sizeFactor* strokeScale );
                // The reflection uses the bar at the opposite end (count-i-1), doubled here and
                // multiplied by 0.3 when drawn, giving 0.6 of that bar's height.
                float reflectionValue = (smoothedLevels[count-i-1]*MainVisualizer.sizeScale*width*sizeFactor* strokeScale )*2 ;

                // Mirrored mode repeats the first half past the middle: with count 40, bar 25
                // shows level 5 and its reflection shows level 34.
                if (mirrored && i > count /2) {
                    value = (smoothedLevels[i-count/2]*MainVisualizer.sizeScale*width*sizeFactor* strokeScale );
                    reflectionValue = (smoothedLevels[count-1-(i-count/2)]*MainVisualizer.sizeScale*width*sizeFactor* strokeScale )*2 ;
                }

                float x  =getX(i);
                float y = getBaseY();

                    canvas.drawLine(x, y, x, (y - value), paint);

                if (drawReflection) {
                    canvas.drawLine(x, y*1.02f,
                            x, y * 1.02f + reflectionValue*0.3f, paint);
                }
                    // The cap dot sits 1.5 times the bar height plus the scaled capOffset above
                    // the base line.
                    canvas.drawPoint(x, y-(value*1.5f+capOffset*scale), paint);

            }
        }


        canvas.restore();
    }


    @Override
    public void allocate() {
        // strokeWidth is the horizontal step per bar, config.width split into count slots. levels
        // and barHistory are recreated zeroed, so reconfiguring resets all easing state.
        strokeWidth =((config.width)/(count* gapFactor))*zoom;
        paint.setStrokeWidth(strokeWidth* lineWidthFactor);
        barHistory =new float[count][2];
        levels=new float[count];
        VisualUtils.logDebug("reloadVariables");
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
     * Eases each level toward its peak; peaks[i] drives bar i+5, so bars 0 to 4 stay at zero.
     * Falling: within riseFactor of the peak it drops a tenth of the gap, otherwise
     * gap/decayFactor. Rising: a tenth of the gap or gap/decayFactor, times weight (3 past bin 20)
     * and divider. Example: level 10, peak 5, 10 >= 6, so the level becomes 10 - 5/1.8 ≈ 7.22.
     */
    public void processLevels(float[] peaks, boolean palette) {

        reportMax(peaks);

        float weight = 1;
        float divider =1;

        for (int i = 0; i < peaks.length; i++) {
            if ( i>20)
                weight = 3;

            try {

                if (fastDecay)
                {
                    if (i>120)
                        divider = 2;
                }

                // Once i+offset reaches count the index is out of range and the catch skips that
                // bin, so only the first count-5 peaks are used.
                if (levels[i + offset] > peaks[i])
                {
                    if (levels[i + offset] < peaks[i]*riseFactor)
                    {
                        levels[i + offset] = levels[i + offset]-(levels[offset+i]-peaks[i])/10;
                    }
                    else{
                        levels[i + offset] = levels[i + offset]-(levels[offset+i]-peaks[i])/decayFactor;
                    }
                }
                else {
                    if (levels[i + offset]*riseFactor > peaks[i])
                    {
                        levels[i + offset] = levels[offset+i]+(peaks[i]-levels[i+offset])/10*weight*divider;
                    }
                    else {

                        levels[i + offset] = levels[i + offset] + (peaks[i] - levels[i + offset]) / decayFactor * weight*divider;
                    }
                }

            } catch (Exception e) {
            }

        }

        // taper the last bars toward zero
        if (fixEdges) {
            // Needs count of at least 5. Bar count-3 becomes half of bar count-4, bar count-2 a
            // fifth of bar count-5, and the last bar is zero.
            levels[count - 3] = levels[count - 4] / 2;
            levels[count - 2] = levels[count - 5] / 5;
            levels[count - 1] = 0;
        }

        // smoothWindow 2 averages three neighbouring bars. A fresh array replaces smoothedLevels
        // each frame.
        smoothedLevels =smooth(levels, smoothWindow);
    }

    /**
     * Reports the largest of the first eight peaks, floored at 0, so peaks needs at least eight
     * values.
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

    /**
     * Bars step right by strokeWidth from the touch point plus config.left, with that origin
     * multiplied by scale.
     */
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
     * Called from the constructor before configure, so the stroke width set here is replaced when
     * allocate runs. capOffset is 5 dp, later multiplied by scale in draw.
     */
    public void initPaint() {
        drawReflection=true;
        filtered=true;
        mode=0;
        lineWidthFactor = 0.6f;

        capOffset =VisualUtils.dpToPx(5);


        colors=new ColorScheme();

        paint = new Paint();
        paint.setColor(colors.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setStrokeWidth(strokeWidth* lineWidthFactor);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Reapplies strokeWidth times lineWidthFactor to the paint after either one is changed from
     * outside.
     */
    public void refreshStroke() {
        paint.setStrokeWidth(strokeWidth* lineWidthFactor);

    }
}
