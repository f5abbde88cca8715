/*
 * Animates a row of vertical bars from audio spectrum frames, keeping a value/velocity pair for
 * each bar so bars are kicked upward and then pulled back by gravity. update passes each frame to
 * processSpectrum. When offset is zero, processSpectrum converts interleaved re/im pairs to
 * decibels through resample, kicks bars through setBar with heights capped at 6, and reports an
 * average to the speed listener; otherwise it copies raw values straight into the bars. draw
 * advances the motion with decayBars, rescales bar width when the global size scale changes, and
 * strokes each bar above and below a centre line. The constructor calls init before configure
 * because allocate sets the stroke width on the paint that init creates.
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

public class BarRenderer4  extends BaseRenderer {

     Context context;
    public BarRenderer4(Context context, int x, int y, float width, int bands, AnimationParams animationParams) {

        this.context = context;

        init(bands);

        // timeScale is a shared static, so building any renderer resets it for all of them; a
        // capture interval of 1000 gives 50.
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        config = new BoardConfig(y, y,x,x,255,255,width,width, animationParams);
        configure(y, x, width, bands);

    }

    /**
     * Identity pass-through: the thresholds and velocity terms below go through it unchanged.
     */
    private float passLevel(float value) {
        return value;
    }

    /**
     * Returns 20·log10 of the input, and 0 for an input of exactly 0 instead of negative infinity;
     * 100 gives 40, and inputs below 1 give negative results.
     */
    private float toDecibels(float value) {
        if (value == 0f) return 0f;
        double db = 20.0 * Math.log10(value);
        return (float) db;
    }

    float[] smoothed;

    @Override
    public void update(float[] magnitudes) {
        processSpectrum(magnitudes,true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (colors.enabled) {

            // Motion is only integrated in offset-zero mode, because the other mode overwrites bar
            // values on every frame.
            if(offset==0) decayBars();
            super.draw(canvas);
            // Width is recomputed only when the size scale switches between 1 and another value,
            // with scale recording which state was last applied; a width of 600, a widthScale of 2
            // and 30 bars give a barWidth of 20.
            if (MainVisualizer.sizeScale != 1 && scale == 1) {
                scale = MainVisualizer.widthScale;
                barWidth = config.width * scale / (count * 2);
                paint.setStrokeWidth(barWidth);
            } else if (MainVisualizer.sizeScale == 1 && scale != 1) {
                scale = MainVisualizer.widthScale;
                barWidth = config.width * scale / (count * 2);
                paint.setStrokeWidth(barWidth);
            }
            float height = 0;
            float heightScaled = 0;
            // Heights are multiplied by the ratio of total bar width to scaled canvas width, so
            // the same data draws shorter bars on a wider canvas.
            float factor = getTotalWidth() / ((float) canvas.getWidth() * scale);

            for (int i = 0; i < count; i++) {
                // A sizeFactor of zero is treated as 1 so that every height is not multiplied to
                // zero.
                if(sizeFactor==0) sizeFactor = 1;

                height = bars[i][valueIndex] * MainVisualizer.sizeScale *factor* sizeFactor * strokeScale;
                // Bars past the midpoint reuse the mirror-image bar: with 10 bars, bar 7 draws bar
                // 3's height.
                if(mirrored && i > count / 2){
                    heightScaled =   (bars[count - i][valueIndex]) * MainVisualizer.sizeScale * factor * sizeFactor * strokeScale;
                    height = heightScaled;
                }

                // Each bar is drawn upwards and downwards from the board's centre line
                canvas.drawLine((BaseBoard.touchX + config.x) * MainVisualizer.sizeScale + i * barWidth * 2 + barWidth, (BaseBoard.touchY + config.y) * MainVisualizer.sizeScale, (BaseBoard.touchX + config.x) * MainVisualizer.sizeScale + i * barWidth * 2 + barWidth, (BaseBoard.touchY + config.y) * MainVisualizer.sizeScale - 1 - height, paint);
                // Bar centres sit at i·2·barWidth + barWidth, leaving a gap of one bar width
                // between bars; the ±1 keeps a zero-height bar visible as a short stroke.
                canvas.drawLine((BaseBoard.touchX + config.x) * MainVisualizer.sizeScale + i * barWidth * 2 + barWidth, (BaseBoard.touchY + config.y) * MainVisualizer.sizeScale, (BaseBoard.touchX + config.x) * MainVisualizer.sizeScale + i * barWidth * 2 + barWidth, (BaseBoard.touchY + config.y) * MainVisualizer.sizeScale + 1 + height, paint);
            }


            // drawLines reads lineCoords as groups of four floats, one segment per group.
            canvas.drawLines(lineCoords,paint);
        }
    }

    float barWidth = 1;
    @Override
    public void allocate() {
        // The width is split into count·2 slots, one for the bar and one for the gap, so 600 units
        // for 30 bars gives 10. The bars array has count·15 rows of [value, velocity], which
        // leaves room for setBar to index past count through groupOffset.
        barWidth = config.width / (count * 2);
        paint.setStrokeWidth(barWidth);
        bars = new float[count * 15][2];
    }
    @Override
    public void setListener(SpeedListener listener){
        this.listener = listener;
    }

    float[][] bars;

    @Override
    public void configure(int x, int y, float width, int count) {
        config.x = x;
        this.count = count;
        config.y = y;
        config.width = width;
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;

        allocate();
    }


    private float[] magnitudes;
    int tick;
    public void processSpectrum(float[] fft,boolean smooth) {
        if(offset == 0){
        groupOffset=0;
         // smoothed is sized to the frame length, which must be at least about 1.4·count for
         // resample to fill it.
         smoothed = new float[fft.length];
        // The loop below reads indices count/10 up to count + count/10 − 1, which stays within the
        // roughly 1.4·count resampled values.
        resample(fft, (int) (count*1.4), smoothed);
        int index = 0;
        float avg = 0;
        for (int i = 0; i < count; i++) {
            index++;
            // Scaled values of 0.09 or less truncate to 0 and are skipped; 0.45 gives a height of
            // 4, and anything over 0.6 is capped at 6.
            if ( smoothed[i + count / 10] * 10f > 0) {
                int h = (int) Math.abs(smoothed[i + count / 10] * 10f);
                if (h > 0) {
                    if(h>6) h=6;
                    // index is incremented before use, so band i kicks bar i+1, plus any
                    // groupOffset applied inside setBar.
                    setBar(index ,(int)h,1);
                }
            }
        }

        for (int i = 0;i <fft.length; i++) avg += Math.abs(fft[i]);

        // The sum is divided by a fixed 300, whatever the frame length.
        avg = avg / 300;
        if(listener!=null) listener.onSpeedChanged(avg);
    } else {
            int barCount = count;
            detectBeat(fft);

                for (int i = 0; i < barCount; i++) {
                    // Copies the first count values in as heights, with no smoothing.
                    bars[i][valueIndex] =  fft[i];
                }


        }
    }
    int groupOffset = 0;


    // Gives bars starting at index an upward velocity; sizes of 2 or less use the rotating group offset
    public void setBar(int index ,int value,int size){




    // Wider groups give every bar in the run the same velocity, multiplied by timeScale when the
    // bar already stands above (value + 0.01)·15.
    if(size > 2){

        int margin = count / size;
        for (int j=0;j<size;j++) {
            if (j+index >= count) break;
            double amp =  j;
            amp = Math.abs(Math.sin(Math.toRadians(amp / size * 180)));

            float val2 = (float) value;

            if(bars[j + index][valueIndex] > ((val2 + 0.01 ) * 15)){
                bars[j + index][velocityIndex] = val2 * MainVisualizer.timeScale;
            } else {
                bars[j + index][velocityIndex] = val2 ;
            }
        }
        return;
    }
    // Every sixth call to setBar moves later kicks four bars to the right; processSpectrum resets
    // groupOffset at the start of each offset-zero frame.
    tick++;
    int margin = count / 20;
    if(tick==6){
        tick=0;
        groupOffset+=(4);
    }
    // For a value of 4 the threshold is 20.05: a bar above it gets velocity −1, and a bar at or
    // below it gets +2.
    if(bars[(groupOffset) + index][valueIndex] > passLevel((float) ((value + 0.01 ) * 5))){

        bars[index + groupOffset][velocityIndex] = value * -0.25f;
    } else {
        bars[index + groupOffset][velocityIndex] = value * 0.5f;
    }
    }
    // Converts interleaved re/im pairs to decibels and resamples them to newCount values
    public void resample(float[] fft, int newCount, float[] resampled) {
        // A frame of 1024 floats yields 511 re/im pairs; magnitudes is reallocated only when that
        // count changes.
        int halfLength = fft.length / 2 - 1;

        if (magnitudes == null || magnitudes.length != halfLength) {
            magnitudes = new float[halfLength];
        }

        for (int i = 0; i < halfLength; i++) {
            float re = fft[2 * i];
            float im = fft[2 * i + 1];

            // The squared magnitude goes to toDecibels without a square root.
            float mag = re * re + im * im;
            float db = toDecibels(mag);

            magnitudes[i] = db;
        }
        for (int i = 0; i < newCount; i++) {
            // Takes the nearest lower bin and does not average: with 511 bins and 28 outputs,
            // output 10 reads bin 182 (5110/28 truncated).
            int index = (int) (((float) i * 1 * halfLength) / newCount);
            resampled[i] = magnitudes[index] / 76f;
        }
    }
    public void detectBeat(float[] data) {
        float avg = 0;
        // Averages the values from index 40 onward and truncates the result; 10 or more reports a
        // fixed speed of 8 to the listener.
        for(int i=40;i<data.length;i++) avg += data[i];
        avg = (int)(avg / (data.length - 40));
        if(avg>=10){
            listener.onSpeedChanged(8);
        }
    }

    public float getTotalWidth(){
        return count * barWidth * 2;
    }


    public void applyGravity(int i, float x) {

        // Subtracts x·timeScale from the bar's velocity.
        bars[i][velocityIndex] -= passLevel(x) * MainVisualizer.timeScale;
    }

    int density;
    float scale;
    private float threshold = 50;
    private int velocityIndex = 1;
    private int valueIndex = 0;

    private int decayRate = 5;
    float[] lineCoords;
    public void init(int count) {
        mirrored = false;
        colors = new ColorScheme();

        this.count = count;
        scale = 1;

        density = VisualUtils.getScreenWidth(context);
        smoothed = new float[count];
        // Allocated with the same count·15 rows as allocate so setBar can reach past count.
        bars = new float[count * 15][2];

        paint = new Paint();
         paint.setColor(colors.color);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setStrokeCap(Paint.Cap.ROUND);

        lineCoords = new float[1600];

    }
    public void decayBars() {
      try {
          for (int i = 0; i < count; i++) {
              if (bars[i][valueIndex] > 0 || bars[i][velocityIndex] > 0) {
                  float velocity = bars[i][velocityIndex];
                  float amp = bars[i][valueIndex];
                  // A bar whose velocity plus value is under 0.5 is reset to a value of 0 and
                  // keeps its velocity. Otherwise the value advances by velocity·timeScale, and
                  // gravity takes 5% of the new value above 15, or 6% otherwise. With value 10,
                  // velocity 2 and timeScale 1, the value becomes 12 and the velocity 1.28.
                  if (velocity + amp < passLevel(0.5f)) {
                      bars[i][valueIndex] = 0;
                  } else {
                      bars[i][valueIndex] = bars[i][valueIndex] + passLevel(bars[i][velocityIndex] * MainVisualizer.timeScale);

                      if (bars[i][valueIndex] > 15)
                          applyGravity(i, bars[i][valueIndex] * 0.05f);
                      else applyGravity(i, bars[i][valueIndex] * 0.06f);
                  }
              }
          }
      } catch (Exception e){}
    }
}
