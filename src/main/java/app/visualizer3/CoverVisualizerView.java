/*
 * Draws a music visualizer: a circular cover image that swells on loud passages, a row of vertical
 * bars built from audio sample bytes, a progress line with elapsed and total time, a subtitle
 * typed out one character per frame and a caption that fades in. Two paths feed it: processWave
 * takes live samples and invalidates so onDraw paints the view, while drawFrame paints one frame
 * onto a copy of scaledCover and returns it. On either path the first call, while enabled is
 * false, only sets up state and sets enabled; later calls update waveHeights, pulseScale and
 * scaleTarget, which drawVisualizer reads. setCover must run before applyTheme, since applyTheme
 * copies overlayBitmap into the spareBitmap that is drawn, and drawFrame needs scaledCover set
 * through setbackground before its first call.
 */
package app.visualizer3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import java.util.Locale;

import app.videoencoder.VisualUtils;
import app.videoencoder.VisualizerView;

import app.theme.ThemeStyle;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

/**
 * overlayBitmap, spareBitmap and enabled are inherited from VisualizerView and shared by the
 * cover, theme and frame methods below.
 */
public class CoverVisualizerView extends VisualizerView {

    /**
     * Multiplied by coverRadius and added to half the height to place the progress line. For a
     * 1080 px screen, coverRadius is 168.75 and centerY is 540 + 154.69, about 694.69.
     */
    public float radiusRatio = 0.916666666666f;
    Visualizer mVisualizer;
    MediaPlayer mPlayer;
    public boolean hasCover;
    public boolean pulsing = true;
    /**
     * Mean energy that drawFrame or processWave must exceed to start a pulse.
     */
    float beatThreshold  = 1.5f;
    Paint xferPaint;
    Bitmap scaledCover;
    Bitmap canvasBitmap;
    Paint  timePaint,titlePaint2;
    Paint  wavePaint;
    Paint  coverPaint;
    int viewWidth,viewHeight;
    float coverRadius = 100;
    Paint ringPaint,ringHighlightPaint,dotPaint;
    /**
     * One height per sample index, rewritten in groups of five by the wave passes; drawVisualizer
     * reads entries 15 to 119 as bar heights.
     */
    float[] waveHeights;
    /**
     * Negative, so the disc radius shrinks by 2.5 and the scaled cover by 5 px in width and
     * height.
     */
    int coverInset = -5;
    Paint lyricPaint;
    Paint hintPaint;
    String currentText;
    String lastText;
    public float scale;

    /**
     * The current pulse scale, which quiet frames step back down toward baseScale.
     */
    float scaleTarget = 1.05f;
    int textTicks;
    ThemeStyle theme;
    RectF pendingBounds;
    float[] waves;
    float   centerX;
    float   centerY;
    float   rightX;
    float   progressWidth;
    int     durationSeconds = 0;
    int     hintTicks;
    int     hintTicksReset;
    /**
     * Replaced by VisualizerVer1.captureInterval in attachPlayer; its integer quotient by 1000
     * divides positionMs to give the seconds count used for the playhead and elapsed clock.
     */
    int sampleRate = 20;
    /**
     * Only ever set to 1 in this class, so any energy above beatThreshold (1.5) also passes this
     * test.
     */
    float beatLevel = 1.0f;
    byte silenceLevel = 0;
    float pulseScale = 1;
    int positionMs = 0;
    float energySum = 0.0f;
    /**
     * The X scale last given to setScaleX; pulses are offsets from it.
     */
    float baseScale = 1;

    /**
     * Lays out a square of screen width. The coverRadius of 150 and the positions derived from it
     * are recomputed further down, so the later values are the ones kept.
     */
    public  CoverVisualizerView(Context c, String s) {
        super(c,s);
        theme = new ThemeStyle(c);
        scale = 1;

        viewWidth = VisualUtils.getScreenWidth(c);
        viewHeight = viewWidth;

        coverRadius = 150;
        centerX = viewWidth * 0.3f;
        centerY = viewHeight /2f + coverRadius * radiusRatio ;
        rightX = viewWidth * 0.7f;
        progressWidth = rightX - centerX;
        setTag("visualizer");
        hasCover =false;


        timePaint = new Paint();
        timePaint.setColor(Color.BLACK);
        timePaint.setAntiAlias(true);
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setStrokeCap(Paint.Cap.ROUND);

        timePaint.setTextSize(getResources().getDimension(R.dimen.visualiser_fontsz));

        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.set(timePaint);
        wavePaint.setColor(Color.WHITE);

        titlePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint2.setTextSize(20);
        titlePaint2.setTextAlign(Paint.Align.CENTER);
        titlePaint2.setColor(Color.WHITE);
        Typeface tp = Typeface.SERIF;
        titlePaint2.setTypeface(tp);

        timePaint.setColor(Color.argb(235, 255, 255, 255));
        timePaint.setStyle(Paint.Style.FILL);

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xffff0000);

        coverPaint = new Paint();
        coverPaint.setStrokeWidth(10);

        ringPaint = new Paint();
        ringPaint.setColor(Color.BLACK);
        ringPaint.setStrokeWidth(3);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);


        ringHighlightPaint = new Paint();
        ringHighlightPaint.set(ringPaint);
        ringHighlightPaint.setColor(Color.RED);

        xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setColor(Color.parseColor("#FFB71C1C"));
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));


        // For a 1080 px width this gives coverRadius 168.75, centerX 324, rightX 756 and
        // progressWidth 432.
        coverRadius = viewWidth * 80 / 512f;

        centerX = viewWidth * 0.3f;
        centerY = viewHeight /2f + coverRadius * radiusRatio ;
        rightX = viewWidth * 0.7f;
        progressWidth = rightX - centerX;
        // 2πr/360 is the arc length of one degree; with r 168.75 that is about 2.945, so timePaint
        // gets about 1.84 and wavePaint about 2.21, though drawVisualizer later sets wavePaint to
        // 8.
        timePaint.setStrokeWidth((float) (2 * coverRadius * Math.PI / 360 * 10 / 16) );
        wavePaint.setStrokeWidth((float) (2 * coverRadius * Math.PI / 360 * 3 / 4) );
        timePaint.setTextSize(20);
    }



    @Override
    public void setCover(Bitmap cover) {

        // The mask resource shapes the cover, which is then fitted to the disc diameter;
        // applyTheme builds spareBitmap from the result, and the constructor has already set
        // theme.
        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask);
        Bitmap m2 = maskBitmap(cover, mask);
        overlayBitmap = fitBitmapCenter(m2, (int)(2 * coverRadius), (int)(2 * coverRadius));
        hasCover = true;
        if(theme != null) {
            applyTheme(theme);
            VisualUtils.logDebug("tag has set");
        }
    }

    @Override
    public  void attachPlayer(MediaPlayer mp, Visualizer v) {

        mPlayer = mp;
        mVisualizer = v;

        sampleRate = VisualizerVer1.captureInterval;

        // durationSeconds stays 0 until the player is prepared, then holds whole seconds, such as
        // 185 for 185400 ms. Setting this listener replaces any earlier prepared listener on the
        // player.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                durationSeconds = mp.getDuration() / 1000;
            }
        });
    }

    public Bitmap maskBitmap(Bitmap content, Bitmap mask) {
        // The mask is stretched to the content's size and becomes the result; SRC_IN keeps content
        // pixels only where the mask has alpha, so the passed content bitmap is left unchanged.
        Bitmap m2 = content.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap result = fitBitmapCenter(mask, m2.getWidth(), m2.getHeight());
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(m2, 0f, 0f, paint);

        return result;
    }

    /**
     * Stretches each axis on its own, so aspect ratio is not kept. A 100x50 bitmap into 200x200:
     * factors 2 and 4, drawn at (50, 75), and scaling about (100, 100) maps those corners to (0,
     * 0) and (200, 200).
     */
    public Bitmap fitBitmapCenter(Bitmap in, int targetW, int targetH) {
        Bitmap out = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);

        float factorW = (float) targetW / in.getWidth();
        float factorH = (float) targetH / in.getHeight();

        float cx = targetW / 2f;
        float cy = targetH / 2f;

        float dstX = cx - in.getWidth() / 2f;
        float dstY = cy - in.getHeight() / 2f;



        Matrix zoom = new Matrix();
        zoom.setScale(factorW, factorH, cx, cy);

        Canvas canvas = new Canvas(out);
        canvas.setMatrix(zoom);
        canvas.drawBitmap(in, dstX, dstY, new Paint(Paint.FILTER_BITMAP_FLAG));

        return out;
    }

    @Override
    public float getscale2() {
        // onDraw scales the whole view by this value.
        return scale;
    }

    @Override
    public void setScale2(float s) {
        scale = s;
    }


    @Override
    public void reset() {
        // hintPaint is created in applyTheme, which must have run first. Clearing the text retypes
        // the subtitle, and zero alpha and counter keep the caption hidden for another 60 frames.
        lastText = "";
        currentText = "";
        textTicks = 0;
        hintPaint.setAlpha(0);
        hintTicks = 0;

    }

    @Override
    public ThemeStyle getTg() {
        return theme;
    }

    @Override
    public void setTg(ThemeStyle theme) {
        // Clearing the text restarts typing with the new subtitle; the paints keep their old
        // settings until applyTheme runs.
        this.theme = theme;
        currentText = "";
        lastText = "";
    }

    @Override
    public void applyProps(ThemeStyle theme) {
        super.applyProps(theme);
        applyTheme(theme);
    }

    @Override
    public void setprop(ThemeStyle theme) {

        this.theme = theme;
        // Only the bar colour is taken from the theme here.
        wavePaint.setColor( theme.waveColor);

        currentText = "";
        lastText = "";
    }

    @Override
    public void setScaleX(float scale){
        super.setScaleX(scale);
        // Pulses are computed from this value, so they stay relative to the view's own scale.
        baseScale = scale;
    }

    public void applyTheme(ThemeStyle theme) {
        // A fresh mutable copy of the masked cover is what drawVisualizer draws each frame.
        spareBitmap = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);



        this.theme = theme;

        Paint filter = new Paint();
        filter.setAntiAlias(true);
        filter.setColor(this.theme.backgroundColor);
        filter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        Canvas canvas = new Canvas(spareBitmap);
        canvas.save();


        titlePaint2.setTextSize(this.theme.titleTextSize);
        titlePaint2.setColor(this.theme.titleColor);

        lyricPaint = new Paint();
        lyricPaint.set(titlePaint2);
        lyricPaint.setColor(Color.WHITE);
        lyricPaint.setStyle(Paint.Style.FILL);
        lyricPaint.setTextSize(this.theme.infoTextSize);
        lyricPaint.setStrokeWidth(3);

        // The caption copies the lyric style, then takes its own colour and starts fully
        // transparent so it can fade in.
        hintPaint = new Paint(lyricPaint);

        hintPaint.setColor(this.theme.captionColor);
        hintPaint.setAlpha(0);




        lyricPaint.setColor(this.theme.subtitleColor);

        canvas.restore();


        lastText = "";
        currentText = "";

    }

    @Override
    public void setbackground(Bitmap bitmap) {
        prepareCover(bitmap);
    }

    public void prepareCover(Bitmap bitmap) {
        // The square from viewHeight, which equals the width, becomes the background that
        // drawFrame copies each frame.
        scaledCover = fitBitmapCenter(bitmap, viewHeight, viewHeight);
    }

    @Override
    public Bitmap renderToBitmap(byte[] data,  int t,  String image) {
        // The image argument is not used.
        return drawFrame(data,t);
    }

    public Bitmap drawFrame(byte[] model, int t) {

        canvasBitmap = Bitmap.createBitmap(scaledCover);
        Canvas canvas = new Canvas(canvasBitmap);
        positionMs = t;

        if(enabled) {
            float energyValue = 0.0f;
            // Works on groups of five samples and compares only the group's first sample with its
            // stored height: louder samples raise the group, otherwise it decays. Mirrors
            // processWave except for the energy divisor and pulse steps.
            for (int i = 0; i < model.length; i+=5) {

                if(Math.abs(waveHeights[i]) < Math.abs(model[i])) {
                    float level = 0;

                    // The last group, starting within five of the end, gets level 0.
                    if (i < model.length - 5) {
                        // Groups past index 70 add their sum to the energy and take the loudest
                        // sample as level. Samples -40, 10, 25, 5, 0 add 80 and give level 40, so
                        // heights 20, 32, 40, 32, 20.
                        if(i > 70) {
                            level = (Math.abs(model[i]) + Math.abs(model[i+1]) + Math.abs(model[i+2]) + Math.abs(model[i+3]) + Math.abs(model[i+4]));
                            energyValue += level;
                            level =  ((Math.max(Math.max(Math.max(Math.abs(model[i]), Math.abs(model[i+1])), Math.max(Math.abs(model[i+2]), Math.abs(model[i+3]))), Math.abs(model[i+4]))));
                        } else {
                            // Earlier groups use 1.5 times the mean: 10, 20, 30, 20, 10 gives 90 /
                            // 5 × 1.5 = 27.
                            level = (Math.abs(model[i]) + Math.abs(model[i+3]) + Math.abs(model[i+2]) + Math.abs(model[i+1]) + Math.abs(model[i+4])) / 5.0f * 1.5f;
                        }
                    } else {
                        level = 0;
                    }

                    // Only groups starting below 180 store heights; groups beyond still count
                    // toward energy.
                    if (i < 180) {


                        if (level > 0) {
                            // The 0.5, 0.8, 1, 0.8, 0.5 weights shape each group as a peak. A
                            // level of 30 gives 15, 24, 30, 24, 15. The int cast drops the
                            // fraction.
                            waveHeights[i] = (int) Math.abs(level * 0.5);
                            waveHeights[i + 1] = (int) Math.abs((level * 0.8));
                            waveHeights[i + 2] = (int) Math.abs((level * 1.0));
                            waveHeights[i + 3] = (int) Math.abs((level * 0.8));
                            waveHeights[i + 4] = (int) Math.abs((level * 0.5));
                        } else {
                            waveHeights[i] = silenceLevel;
                            waveHeights[i + 1] = silenceLevel;
                            waveHeights[i + 2] = silenceLevel;
                            waveHeights[i + 3] = silenceLevel;
                            waveHeights[i + 4] = silenceLevel;
                        }
                    }
                }
                else {
                    // The centre decays and its neighbours are rebuilt from it, so a centre of 50
                    // becomes 42 with neighbours 33 and 21.
                    waveHeights[i+2] = decay(waveHeights[i+2]);
                    waveHeights[i+1] = (int) (waveHeights[i+2] * 0.8f);
                    waveHeights[i] = (int) (waveHeights[i+2] * 0.5f);
                    waveHeights[i+3] = (int) (waveHeights[i+2] * 0.8f);
                    waveHeights[i+4] = (int) (waveHeights[i+2] * 0.5f);
                }
            }

            // Divides by all samples, not only the counted groups: an energy sum of 3072 over 1024
            // samples gives 3.0, above the 1.5 threshold.
            energyValue /= model.length;


            if(energyValue > beatThreshold) {
                if( energyValue > beatLevel){
                    pulsing = !pulsing;

                    // A beat adds 0.03 and each quiet frame removes 0.005, so a pulse settles in
                    // about six frames. canvas.scale enlarges the whole frame about its centre,
                    // only on beat or settling frames.
                    float nextScale = baseScale + 0.03f;
                    scaleTarget = nextScale;
                    pulseScale = nextScale;
                    canvas.scale(pulseScale, pulseScale, viewWidth / 2f, viewHeight / 2f);
                }
            } else { // get back to normal scale
                if(scaleTarget > baseScale) {
                    beatLevel = 1;
                    float nextScale = scaleTarget - 0.005f;
                    scaleTarget = nextScale ;
                    pulseScale = nextScale;
                    canvas.scale(pulseScale, pulseScale, viewWidth / 2f, viewHeight / 2f);
                }
            }
        }
        else {
            // First call: layout follows the view width with a fixed radius of 280, and the
            // background becomes the fitted cover, though this frame still uses the canvasBitmap
            // made before. The arrays hold 1440 entries.
            viewWidth = getWidth();
            viewHeight = getWidth();
            coverRadius = 280;
            timePaint.setStrokeWidth((float) (2 * coverRadius * Math.PI / 360 * 10 / 16) );
            centerX = viewWidth * 0.3f;
            centerY = viewHeight /2f + coverRadius * radiusRatio ;
            rightX = viewWidth * 0.7f;
            progressWidth = rightX - centerX;
            prepareCover(overlayBitmap);
            applyTheme(theme);
            waves = new float[4 * 360];
            wavePaint.setAntiAlias(true);
            waveHeights = new float[4 * 360];
            enabled = true;
            beatLevel = 1;
        }

        canvas.translate(getX(), getY());
        // The canvas is shifted by the view's own position before drawing.
        drawVisualizer(canvas, viewWidth, viewHeight, coverRadius, false);

        return canvasBitmap;
    }


    @Override
    public void updateWave(byte[] data , int t) {
        processWave(data, t);
    }

    public void processWave(byte[] data , int t) {
        positionMs = t;
        energySum = 0.0f;
        if(enabled) {
            for (int i = 0; i < data.length; i+=5) {

                if(Math.abs(waveHeights[i]) < Math.abs(data[i])) {
                    float level = 0;

                    if (i < data.length - 5) {
                        if(i > 70) {
                            level = (Math.abs(data[i]) + Math.abs(data[i+1]) + Math.abs(data[i+2]) + Math.abs(data[i+3]) + Math.abs(data[i+4]));
                            energySum += level;
                            level =  ((Math.max(Math.max(Math.max(Math.abs(data[i]), Math.abs(data[i+1])), Math.max(Math.abs(data[i+2]), Math.abs(data[i+3]))), Math.abs(data[i+4]))));
                        } else {
                            level = (Math.abs(data[i]) + Math.abs(data[i+3]) + Math.abs(data[i+2]) + Math.abs(data[i+1]) + Math.abs(data[i+4])) / 5.0f * 1.5f;
                        }
                    } else {
                        level = 0;
                    }

                    if (i < 180) {


                        if (level > 0) {
                            waveHeights[i] = (int) Math.abs(level * 0.5);
                            waveHeights[i + 1] = (int) Math.abs((level * 0.8));
                            waveHeights[i + 2] = (int) Math.abs((level * 1));
                            waveHeights[i + 3] = (int) Math.abs((level * 0.8));
                            waveHeights[i + 4] = (int) Math.abs((level * 0.5));
                        } else {
                            waveHeights[i] = silenceLevel;
                            waveHeights[i + 1] = silenceLevel;
                            waveHeights[i + 2] = silenceLevel;
                            waveHeights[i + 3] = silenceLevel;
                            waveHeights[i + 4] = silenceLevel;
                        }
                    }
                }
                else {
                    waveHeights[i+2] = decay(waveHeights[i+2]);
                    waveHeights[i+1] = (int) (waveHeights[i+2] * 0.8f);
                    waveHeights[i] = (int) (waveHeights[i+2] * 0.5f);
                    waveHeights[i+3] = (int) (waveHeights[i+2] * 0.8f);
                    waveHeights[i+4] = (int) (waveHeights[i+2] * 0.5f);
                }
            }

            // Divides by half the length, so the same samples score twice what drawFrame gives:
            // 3072 over 1024 samples is 6.0.
            float energy = energySum / (data.length / 2);

            if(energy > beatThreshold) {
                if( energy > beatLevel){
                    pulsing = !pulsing;
                    // A beat adds 0.08 and each quiet call removes 0.01, so a pulse settles after
                    // about eight calls.
                    pulseScale = baseScale + 0.08f;
                    scaleTarget = pulseScale;
                }
            } else { // get back to normal scale
                if(scaleTarget > baseScale) {
                    beatLevel = 1;
                    pulseScale = scaleTarget - 0.01f;
                    scaleTarget = pulseScale;
                }
            }
        }
        else {

            // The first call only allocates 2880 entries and sets enabled; its samples are
            // ignored, but invalidate still redraws.
            waves = new float[8 * 360];
            waveHeights = new float[8 * 360];
            enabled = true;
        }
        invalidate();
    }



    public void drawVisualizer(Canvas canvas, int width, int height, float coverRadius, boolean drawImage) {
        wavePaint.setStrokeWidth(8);
        int interval = 10;

        float x = 0;

        int start = 15;
        int total = 120;
        if(enabled) {
            // Bars 15 to 119 step x by 10 and add the stroke width 8, so bar 15 sits at x 8 and
            // bar 119 at 1048. Each bar rises 4 px per unit from the bottom: height 20 gives 81
            // px.
            for (int i = start; i < total; i++) {

                // Each bar fills four of its eight slots; the other four and all slots below bar
                // 15 keep their zeros, so drawLines also gets zero-length lines at the origin.
                waves[i * 8 ] = x + wavePaint.getStrokeWidth() ;
                waves[i * 8 + 1] = height;

                waves[i * 8 + 2] = x + wavePaint.getStrokeWidth() ;
                waves[i * 8 + 3] = height - 1 - Math.abs(waveHeights[i] * 4f);

                x += interval;
            }

            // Draw the wave bars
            canvas.drawLines(waves, wavePaint);

            ringPaint.setColor(theme.discColor);
            ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);


            canvas.save();

            float coverX = width / 2f;
            // For a 1080 px height the disc centre is at y 469.6.
            float coverY = height / 2.3f;
            canvas.drawCircle(coverX, coverY, coverRadius * pulseScale + coverInset/2f, ringPaint);

            if (hasCover) {

                // An exact scale of 1 draws spareBitmap as is; otherwise a new bitmap of 2·r·s − 5
                // px is made each frame and offset by r·s − 2.5 so it stays centred. With r 280
                // and s 1.03 it is 571 px.
                if(pulseScale == 1) {
                    canvas.drawBitmap(spareBitmap, coverX - coverRadius * pulseScale - coverInset/2f, coverY - coverRadius * pulseScale - coverInset/2f, coverPaint);
                } else {

                    canvas.drawBitmap(fitBitmapCenter(spareBitmap, (int) (2 * coverRadius * pulseScale) + coverInset, (int) (2 * coverRadius * pulseScale) + coverInset),
                            coverX - coverRadius * pulseScale - coverInset/2f, coverY - coverRadius * pulseScale - coverInset/2f, coverPaint);
                }
            }

            canvas.restore();

            // With a divisor of 1 (sampleRate 1000 to 1999), positionMs 30 and durationSeconds
            // 120, the dot sits 108 px along a 432 px line.
            float playHeadX = positionMs/ (sampleRate /1000) * progressWidth / durationSeconds;

            ringPaint.setColor(theme.progressColor);
            canvas.drawLine(centerX, centerY, rightX, centerY, ringPaint);

            dotPaint.setColor( theme.thumbColor );
            canvas.drawCircle(centerX + playHeadX, centerY  , 6, dotPaint);




            // <---- text ----
            textTicks++;
            String newText = theme.subtitle;
            // textTicks is reset on every frame, so the lyric grows by one character per frame
            // until it matches theme.subtitle. Setting currentText back to "" restarts the
            // effect.
            if(textTicks == 1) {
                // Only lengths are compared, so a new subtitle of equal length shows only after
                // currentText is cleared.
                if(currentText.length() != newText.length()) {
                    currentText = newText.substring(0, currentText.length() + 1);
                }
                textTicks = 0;
            }

            if(currentText != null) {

                canvas.drawText(currentText, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.71f, lyricPaint);
            }


            // The caption appears only after more than 60 frames since the last reset.
            hintTicks++;

            if(hintTicks > 60) {
                hintTicksReset = 0;

                // Alpha climbs 10 per frame from 0 and stops at 250, the first value above 242,
                // after 25 frames.
                if(this.hintPaint.getAlpha() <= 242) this.hintPaint.setAlpha(this.hintPaint.getAlpha() + 10);

                String s1 = theme.caption;
                canvas.drawText(s1, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.76f, hintPaint);
            }
            // ---- text ---->



            String currentTime = String.format(Locale.ENGLISH, "%02d", (positionMs/(sampleRate /1000) / 60) % 60 ) +  ':' + String.format(Locale.ENGLISH, "%02d", positionMs/(sampleRate /1000)  % 60 );

            // The elapsed clock uses the same quotient as seconds, with minutes wrapping at 60:
            // 125 shows "02:05".
            canvas.drawText(currentTime, centerX - centerX * 0.15f, centerY * 1.0076923f  , timePaint);

            // Total time comes from durationSeconds: 185 shows "03:05", and 0 shows "00:00" before
            // the player is prepared.
            currentTime = String.format(Locale.ENGLISH, "%02d", (durationSeconds / 60) % 60 ) + ':' + String.format(Locale.ENGLISH,"%02d", durationSeconds % 60 );

            canvas.drawText(currentTime, (width) * 0.74f, centerY * 1.0076923f, timePaint);

        } else {
            // Until enabled, nothing is drawn; only these bounds are recorded.
            pendingBounds = new RectF(0, 0, 2 * coverRadius / getScaleY(), 2 * coverRadius * getScaleX());
        }
    }

    public float decay(float h) {

        // large bars fall by 16%, small ones by 1, tiny ones drop to zero
        float max = Math.abs(h);
        return max - (max > 10 ? 0.16f * max : max > 1f ? 1f : max);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice makes the view square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Scaling about the centre lets setScale2 zoom the whole drawing without moving it.
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        drawVisualizer(canvas, getWidth(), getHeight(), coverRadius, true);

        super.onDraw(canvas);
    }

}
