/*
 * Draws a row of thin vertical lines whose heights ease toward the incoming spectrum values and
 * reports the loudest of the first eight values to the speed listener. update passes each frame to
 * processSpectrum, which calls reportPeak and then moves each level toward fft[i + spread]. draw
 * rescales the stroke when the global size scale switches, then draws each level as a line going
 * up from the board baseline, or down when invert is set, with optional cap dots; levels change
 * only when a new frame arrives. mode chooses whether the right half mirrors or repeats the left
 * half. initPaint must run before configure because allocate sets the stroke width on its paint.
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

public class PeakRenderer extends BaseRenderer {

     Context context;
    public PeakRenderer(Context context, int x, int y, float width, int bands, AnimationParams animationParams) {
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
        config = new BoardConfig(y, y,x,x,255,255,width,width, animationParams);
        this.baseScale =1;
        this.context = context;
        initPaint();
        configure(y, x, width, bands);
    }

    @Override
    public void update(float[] magnitudes) {
        processSpectrum(magnitudes,true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (colors.enabled) {
            super.draw(canvas);
            // Stroke width is recomputed only when the size scale switches, and baseScale records
            // which state was last applied; the paint stroke is strokeWidth·barScale, so at the
            // default 0.5 a line fills half its slot.
            if (MainVisualizer.sizeScale != 1 && baseScale == 1) {
                baseScale = MainVisualizer.widthScale;
                strokeWidth = config.width * baseScale / (count * gapFactor) * zoom;
                paint.setStrokeWidth(strokeWidth * barScale);
                VisualUtils.logDebug("first: " + baseScale + " " + strokeWidth + " objectProp.width" + config.width + " ");
            } else if (MainVisualizer.sizeScale == 1 && baseScale != 1) {
                baseScale = MainVisualizer.widthScale;
                strokeWidth = config.width * baseScale / (count * gapFactor) * zoom;
                paint.setStrokeWidth(strokeWidth * barScale);
                VisualUtils.logDebug("sec: " + baseScale + " " + strokeWidth);
            }
            // Heights shrink as the canvas grows wider relative to the span of all slots.
            float factor = getSpan() / (float) canvas.getWidth();

            // A sizeFactor of zero is treated as 1 so that every height is not multiplied to zero.
            if(sizeFactor==0) sizeFactor = 1;
            for (int i = 0; i < count; i++) {

                if (levels != null) {

                    float height =  (levels[i] * baseScale * factor * sizeFactor * strokeScale);



                    // mode 1 mirrors the first half, mode 2 repeats it
                    if (mode == 1) {
                        // With 60 bands, band 31 reads level 29 in mode 1 and level 1 in mode 2.
                        if (i > count / 2) {
                            height = (levels[count - i]) * baseScale * factor * sizeFactor * strokeScale;
                        }
                    } else if (mode == 2) {

                        if (i > count / 2) {
                            height = (levels[i - count / 2]) * baseScale * factor * sizeFactor * strokeScale;
                        }

                    }
                    float left = (BaseBoard.touchX + config.x) * baseScale + i * strokeWidth;
                    float top = (BaseBoard.touchY + config.y) * baseScale;
                    if (invert) {
                        // Cap dots sit beyond the line tip by 2% of the canvas height.
                        if(showBottomCap) canvas.drawPoint(left , top+BaseBoard.canvasHeight*0.02f + height, paint);

                        canvas.drawLine(left, top, left, top + height , paint);
                    } else {
                        if(showTopCap)canvas.drawPoint(left , top-BaseBoard.canvasHeight*0.02f - height, paint);


                        canvas.drawLine(left, top, left, top - height , paint);
                    }

                }
            }
        }
    }

    @Override
    public void allocate() {
        strokeWidth = config.width / (count * gapFactor) * zoom;
        paint.setStrokeWidth(strokeWidth * barScale);

        // Only levels is used for drawing here.
        bars = new float[count][2];
        levels = new float[count];
    }
    @Override
    public void setListener(SpeedListener listener){
        this.listener = listener;
    }

    float[][] bars;
    float[] levels;
    @Override
    public void configure(int x, int y, float width, int count) {
        // gapFactor is forced to 1 before allocate divides the width by count·gapFactor.
        gapFactor = 1;
        config.x = x;
        this.count = count;
        config.y = y;
        config.width = width;
        allocate();
        MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
    }

    // Eases each level towards its target; rising is slower for the lowest bands
    public void processSpectrum(float[] fft,boolean smooth) {

        reportPeak(fft);


        for (int i = 0; i < count; i++) {

            // The frame must hold at least count + spread values.
            float target = fft[i + spread];

            // Levels fall by 32% of the gap per frame and rise by 30%, or by only 10% for bands 0
            // to 6. With boostHighs set, bands above 30 rise by 150% of the gap: from 0 toward 10
            // they jump to 15 and fall back on the next frame.
            if (target < levels[i]) {
                levels[i] -= (levels[i] - target) * 0.32 ;

            } else if (target > levels[i]) {
                if (i > 6) {

                    levels[i] += (target - levels[i]) * 0.3 * (boostHighs && i > 30 ? 5.0f : 1.0f);
                } else {

                    levels[i] += (target - levels[i]) * 0.1;
                }
            } else {
                // Reached only when target equals the level (or either is NaN), so for finite
                // input nothing changes.
                levels[i] -= (levels[i] - target) * 0.3;

            }
        }
    }
    // Reports the peak of the first eight bands
    public void reportPeak(float[]data){
              // Starting from 0 means negative values report a peak of 0; the frame needs at least
              // eight entries.
              float peak =0;
              for(int i=0 ;i<8;i++){
                  peak  = Math.max(peak,data[i]);
              }
             if(listener != null) listener.onSpeedChanged(peak);

    }

    public float getSpan(){
        return strokeWidth * count;
    }

    private float baseScale;

    private final int velocityIndex = 1;
    public float barScale;

    public boolean showTopCap;
    public boolean showBottomCap;
    public boolean boostHighs;
    public boolean invert;

    private final int baseOffset = 0;
    public void initPaint() {
        mode = 0;
        // mode 0 draws each band from its own level; barScale 0.5 halves the stroke.
        barScale = 0.5f;
        colors = new ColorScheme();
        paint = new Paint();
        paint.setColor(colors.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(MainVisualizer.featureEnabled);
        paint.setStrokeWidth(strokeWidth  * barScale);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }
    private final float threshold = 50;
    private final int decayRate = 5;
}
