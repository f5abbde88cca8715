/*
 * Draws a circular audio visualizer, both live in onDraw and as standalone frames for rendering.
 * Audio bytes enter through onAudioData (live, via updateWave) or renderFrame (offline, via
 * renderToBitmap). Both fold the bytes into bandLevels in groups of five, letting levels rise at
 * once and decay gradually. The summed energy drives a short scale pulse. drawVisualizer turns the
 * first 180 levels into mirrored curves around a filled disc, adds the masked cover overlay built
 * by setCover and drawTrackInfo, and draws a progress bar with elapsed and total times. Whichever
 * of onAudioData, renderFrame or drawVisualizer first runs while enabled is false allocates the
 * level arrays and sets enabled; setCover must run before drawTrackInfo, which copies
 * overlayBitmap.
 */
package app.visualizer3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import java.util.Locale;

import app.cover.CoverLoader;
import app.theme.ThemeStyle;
import app.videoencoder.VisualUtils;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class VisualizerView extends app.videoencoder.VisualizerView {

    /**
     * Multiplier on radius that places the progress bar below the circle's center; at radius 427.5
     * the offset is about 391.9 px.
     */
    public float innerRatio = 0.9166667f;
    /**
     * Image handed to CoverLoader by prepareCover.
     */
    Bitmap coverSource;
    /**
     * Square base image that each renderFrame call copies and draws onto, built at innerSize by
     * innerSize by prepareCover or updateCover.
     */
    Bitmap circularCover;
    Bitmap frameBitmap;
    /**
     * Toggled on every detected beat in renderFrame and onAudioData.
     */
    public boolean flipped = true;
    MediaPlayer mediaPlayer;
    Visualizer audioVisualizer;
    int timeOffset = -5;

    Paint wavePaint;
    Paint labelPaint;
    Paint dotPaint;
    Paint artPaint;
    Paint ringPaint;
    Paint ringAccentPaint;
    Paint textPaint;
    Paint circlePaint;
    /**
     * Replaced in the constructor by a size derived from the screen width, so 100 only feeds the
     * first provisional centerY.
     */
    float radius = 100;
    /**
     * currentScale and drawScale move together: both jump to minScale + 0.03 on a beat and drop by
     * 0.005 per frame afterwards; drawVisualizer applies drawScale.
     */
    float currentScale = 1.05f;
    /**
     * Average energy per byte above which a frame counts as a beat.
     */
    float beatThreshold = 1.2f;
    /**
     * Scratch coordinates, eight floats per drawing step (two curve starts and two control
     * points), rewritten on every drawVisualizer call.
     */
    float[] arcPoints;
    /**
     * Smoothed level per index; drawVisualizer reads only the first 180 entries, one per degree
     * step.
     */
    float[] bandLevels;
    int durationSeconds = 0;
    /**
     * Capture interval in milliseconds, replaced by attachPlayer.
     */
    int intervalMs = 20;
    int viewSize;
    int innerSize;
    /**
     * Second beat gate; this class only ever sets it to 1, so with beatThreshold at 1.2 any
     * average above the threshold also passes it.
     */
    float scaleLimit = 1;
    byte silentLevel = 0;
    float drawScale = 1.0f;
    int playPosition = 0;
    /**
     * Energy of the latest onAudioData call, reset at the start of each call.
     */
    float energySum = 0;
    /**
     * Extra zoom that onDraw applies about the view center, set through setScale2.
     */
    public float extraScale;
    /**
     * The bar spans 30% to 70% of the view width; for 1080 px that is 324 to 756, so barWidth is
     * 432.
     */
    float leftX;
    float centerY;
    float rightX;
    float barWidth;
    /**
     * Base scale that the pulse returns to; setScaleX keeps it equal to the view's own X scale.
     */
    float minScale = 1;
    /**
     * Set by setCover; drawVisualizer draws the cover overlay only when this is true.
     */
    public boolean hasCover;

    ThemeStyle style;

    public VisualizerView(Context context, String attrs) {
        super(context, attrs);

        style = new ThemeStyle(context);

        // viewSize and innerSize both start at the screen width, so layout is computed for a
        // square of that size.
        int screenWidth = VisualUtils.getScreenWidth(context);
        viewSize = screenWidth;
        innerSize = screenWidth;
        extraScale = 1f;
        // These bar and centerY values use the provisional radius; they are recomputed below once
        // radius is derived from the view size.
        leftX = 0.3f * screenWidth;
        centerY = screenWidth / 2.0f + radius * innerRatio;
        rightX = 0.7f * screenWidth;
        barWidth = rightX - leftX;
        radius = 290f;
        setTag("visualizer");
        hasCover = false;

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(getResources().getDimension(R.dimen.gap_15));

        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Paint.set copies every attribute textPaint has at this point (black, centered, round
        // caps, text size), so the translucent white and FILL style given to textPaint later do
        // not reach wavePaint.
        wavePaint.set(textPaint);
        wavePaint.setColor(Color.WHITE);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(20);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTypeface(Typeface.SERIF);
        textPaint.setColor(Color.argb(235, 255, 255, 255));

        textPaint.setStyle(Paint.Style.FILL);

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.RED);
        dotPaint.setAntiAlias(true);

        artPaint = new Paint();
        artPaint.setStrokeWidth(10);

        ringPaint = new Paint();
        ringPaint.setColor(Color.BLACK);
        ringPaint.setStrokeWidth(3);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);

        ringAccentPaint = new Paint();
        ringAccentPaint.set(ringPaint);
        ringAccentPaint.setColor(Color.RED);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor("#FFB71C1C"));
        // SRC_ATOP draws only where the destination already has pixels, so the circle drawn with
        // it in drawTrackInfo stays inside the overlay's opaque area.
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        // Radius is 0.39583333 of the width; at 1080 px that gives 427.5, and centerY becomes 360
        // + 427.5 × 0.9166667 ≈ 751.9.
        radius = 0.39583333f * viewSize;
        leftX = 0.3f * viewSize;
        centerY = (innerSize / 3f) + radius * innerRatio;
        rightX = 0.7f * viewSize;
        barWidth = rightX - leftX;

        // Stroke widths are fractions of the arc length of one degree: at radius 427.5 one degree
        // is about 7.46 px, giving about 4.66 px for text and 5.60 px for the wave.
        textPaint.setStrokeWidth((float) (radius * 2 * Math.PI / 360 * 10 / 16));
        wavePaint.setStrokeWidth((float) (radius * 2 * Math.PI / 360 * 3 / 4));
    }

    /**
     * Stretches bmp to exactly width by height without keeping its aspect ratio: the bitmap is
     * drawn centered, then scaled about the center. For 500×250 into 100×100 the scales are 0.2
     * and 0.4; the left edge at -200 maps to 50 + (-250) × 0.2 = 0 and the top edge at -75 maps to
     * 50 + (-125) × 0.4 = 0, so the image fills the output. Bitmap filtering smooths the resize.
     */
    public Bitmap cropToSize(Bitmap bmp, int width, int height) {
        Bitmap result = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        float scaleX = width / (float) bmp.getWidth();
        float scaleY = height / (float) bmp.getHeight();
        float centerX = width / 2f;
        float centerY = height / 2f;

        Matrix transform = new Matrix();
        transform.setScale(scaleX, scaleY, centerX, centerY);

        Canvas canvas = new Canvas(result);
        canvas.setMatrix(transform);
        canvas.drawBitmap(bmp, centerX - bmp.getWidth() / 2f, centerY - bmp.getHeight() / 2f, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Rebuilds spareBitmap from a fresh copy of overlayBitmap on each call, so text from an
     * earlier style is not drawn over again. overlayBitmap must already be set, which setCover
     * does.
     */
    public void drawTrackInfo(ThemeStyle style) {
        spareBitmap = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.style = style;

        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(this.style.backgroundColor);
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        Canvas canvas = new Canvas(spareBitmap);
        canvas.save();

        labelPaint.setTextSize(this.style.titleTextSize);
        labelPaint.setColor(this.style.titleColor);

        // Inherits labelPaint's serif typeface and centering but uses the info text size for the
        // subtitle and caption.
        Paint paint = new Paint();
        paint.set(labelPaint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(this.style.infoTextSize);
        paint.setStrokeWidth(3);

        circlePaint.setColor(this.style.circleColor);
        // The rectangle reaches past the lower half of the bitmap, but SRC_ATOP limits the tint to
        // pixels the overlay already has, so transparent areas stay clear.
        canvas.drawRect(0, (spareBitmap.getHeight() * 0.5f), spareBitmap.getWidth() * 2, spareBitmap.getHeight() * 2, paint2);
        // The circle is centered at 1.4 times the bitmap height, below its bottom edge, so at most
        // its top cap can show.
        canvas.drawCircle(canvas.getWidth() * 0.5f, canvas.getHeight() * 1.4f, radius, circlePaint);
        // Baselines sit at 96% of the height for the title, 60% for the subtitle and 67.5% for the
        // caption; all are centered horizontally.
        canvas.drawText(this.style.title, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.96f, labelPaint);

        paint.setColor(this.style.subtitleColor);
        canvas.drawText(this.style.subtitle, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.600f, paint);
        paint.setColor(this.style.captionColor);
        canvas.drawText(this.style.caption, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.675f, paint);
        canvas.restore();
    }

    /**
     * The loaded image is stretched to an innerSize square and becomes the background that
     * renderFrame copies.
     */
    public void prepareCover() {
        Bitmap coverSrc = CoverLoader.load(getContext(), coverSource);
        circularCover = cropToSize(coverSrc, innerSize, innerSize);
    }

    /**
     * The returned bitmap is the mask stretched to the source's size, so it has the source's
     * dimensions and the mask's alpha; src itself is copied and left unchanged.
     */
    public Bitmap maskBitmap(Bitmap src, Bitmap mask) {
        Bitmap srcMutable = src.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap sized = cropToSize(mask, srcMutable.getWidth(), srcMutable.getHeight());

        // draw the source only where the mask is opaque
        Canvas canvas = new Canvas(sized);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcMutable, 0, 0, paint);
        return sized;
    }

    /**
     * Decay step for a level that always returns a non-negative value. Above 10 it loses 10% (50 →
     * 45), above 1 up to 10 it loses one (5 → 4), and at 1 or below it becomes 0, so a falling
     * level reaches zero in a limited number of frames.
     */
    public float shrink(float value) {
        float abs = Math.abs(value);
        if (abs > 10) {
            abs -= 0.1f * abs;
        } else if (abs > 1) {
            abs -= 1;
        } else {
            abs = 0;
        }
        return abs;
    }

    /**
     * The path always begins with the full circle. drawScale is applied about the center before
     * anything is drawn, so the beat pulse enlarges the curves, disc, cover and progress bar
     * together.
     */
    public void drawVisualizer(Canvas canvas, int width, int height, float radius, boolean color) {
        Path visualizerPath = new Path();
        visualizerPath.addCircle((float) width / 2, (float) height / 2, radius, Path.Direction.CW);
        canvas.scale(drawScale, drawScale, (float) width / 2, (float) height / 2);
        if (enabled) {
            // Starts at -80° and advances one degree per step, so the 180 steps place curve starts
            // from -80° to 99°.
            float angleDeg = -80.0f;
            // each step draws a mirrored pair of curves around the circle, lifted by the band level
            for (int i = 0; i < 180; i++) {
                // Because idx = i × 8, arcPoints needs at least 1440 entries; both allocation
                // sizes, 1440 and 2880, meet that.
                int idx = i * 8;

                // The curve starts 2 px inside the circle, bends through a control point 10°
                // further along and pushed out by the level, and ends on the circle 30° along. A
                // level of 60 at radius 427.5 puts the control point at 485.5.
                arcPoints[idx + 4] = (float) ((width / 2) + ((radius - 2.0f) * Math.cos(Math.toRadians(angleDeg))));
                arcPoints[idx + 5] = (float) ((height / 2) + ((radius - 2.0f) * Math.sin(Math.toRadians(angleDeg))));
                arcPoints[idx + 6] = (float) ((width / 2) + ((radius - 2.0f + Math.abs(bandLevels[i])) * Math.cos(Math.toRadians(angleDeg + 10))));
                arcPoints[idx + 7] = (float) ((height / 2) + ((radius - 2.0f + Math.abs(bandLevels[i])) * Math.sin(Math.toRadians(angleDeg + 10))));

                visualizerPath.moveTo(arcPoints[idx + 4], arcPoints[idx + 5]);
                visualizerPath.cubicTo(
                        arcPoints[idx + 4], arcPoints[idx + 5],
                        arcPoints[idx + 6], arcPoints[idx + 7],
                        (float) ((width / 2) + (radius * Math.cos(Math.toRadians(angleDeg + 30)))),
                        (float) ((height / 2) + (radius * Math.sin(Math.toRadians(angleDeg + 30))))
                );

                // The angle -(a + 180) equals 180 - a, so its cosine changes sign and its sine
                // does not. This reflects the first curve across the vertical axis through the
                // center, but the reflected curve starts on the circle itself instead of 2 px
                // inside it.
                arcPoints[idx] = (float) ((width / 2) + (radius * Math.cos(Math.toRadians(-(angleDeg + 180)))));
                arcPoints[idx + 1] = (float) ((height / 2) + (radius * Math.sin(Math.toRadians(-(angleDeg + 180)))));
                arcPoints[idx + 2] = (float) ((width / 2) + ((radius + Math.abs(bandLevels[i])) * Math.cos(Math.toRadians(-(angleDeg + 190)))));
                arcPoints[idx + 3] = (float) ((height / 2) + ((radius + Math.abs(bandLevels[i])) * Math.sin(Math.toRadians(-(angleDeg + 190)))));

                visualizerPath.moveTo(arcPoints[idx], arcPoints[idx + 1]);
                visualizerPath.cubicTo(
                        arcPoints[idx], arcPoints[idx + 1],
                        arcPoints[idx + 2], arcPoints[idx + 3],
                        (float) ((width / 2) + (radius * Math.cos(Math.toRadians(-(angleDeg + 210))))),
                        (float) (radius * Math.sin(Math.toRadians(-(angleDeg + 210))) + (height / 2))
                );

                angleDeg += 1.0f;
            }
            // The curves are drawn first, so the disc drawn next covers the circle area and leaves
            // visible only what lies outside it.
            canvas.drawPath(visualizerPath, wavePaint);

            ringPaint.setColor(style.discColor);
            ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle((float) width / 2, (float) height / 2, radius, ringPaint);

            VisualUtils.logDebug("" + radius);

            // The overlay is centered on the view center; setCover builds it as a 2 × radius
            // square.
            if (hasCover) {
                canvas.drawBitmap(spareBitmap, ((float) width / 2) - ((float) spareBitmap.getWidth() / 2),
                                ((float) height / 2) - ((float) spareBitmap.getWidth() / 2), artPaint);
            }

            float progress = playPosition / (intervalMs / 1000);
            progress = progress * barWidth / durationSeconds;
            ringPaint.setColor(style.progressColor);
            // The track line runs from leftX to rightX at centerY, and the thumb dot of radius 6
            // sits progress pixels right of leftX.
            canvas.drawLine(leftX, centerY, rightX, centerY, ringPaint);

            float dotX = leftX + progress;
            dotPaint.setColor(style.thumbColor);
            canvas.drawCircle(dotX, centerY, 6.0f, dotPaint);

            canvas.drawText(
                    String.format(Locale.ENGLISH, "%02d", ((playPosition / (intervalMs / 1000)) / 60) % 60) + ":" +
                            String.format(Locale.ENGLISH, "%02d", (playPosition / (intervalMs / 1000)) % 60),
                    0.26666668f * width, 1.0076923f * centerY, textPaint
            );
            // Total time is shown as mm:ss at 73% of the width; a durationSeconds of 245 gives
            // "04:05".
            canvas.drawText(
                    String.format(Locale.ENGLISH, "%02d", (durationSeconds / 60) % 60) + ":" +
                            String.format(Locale.ENGLISH, "%02d", durationSeconds % 60),
                    0.73f * width, 1.0076923f * centerY, textPaint
            );
        } else {
            // On the first call before enabled is set, this only allocates the arrays and enables
            // drawing; nothing is drawn that time.
            arcPoints = new float[2880];
            bandLevels = new float[2880];
            enabled = true;
        }
    }

    /**
     * Produces one offline frame: it copies circularCover, folds data into bandLevels, may pulse
     * the scale, draws the visualizer on the copy and returns it, also keeping it in frameBitmap.
     * The first call instead lays out the view and builds the cover and track-info bitmaps, then
     * still draws.
     */
    public Bitmap renderFrame(byte[] data, int position) {
        frameBitmap = Bitmap.createBitmap(circularCover);
        Canvas canvas = new Canvas(frameBitmap);
        playPosition = position;
        float total;
        if (enabled) {
            total = 0f;
            // Walks the first half of data in groups of five. bandLevels must be longer than
            // data.length / 2 + 4, because the decay branch writes index i + 4 for every group.
            for (int i = 0; i < data.length / 2; i += 5) {
                float bandValue;
                // A group rises only when its first byte's magnitude exceeds the stored level at
                // i; otherwise it decays.
                if (Math.abs(bandLevels[i]) < Math.abs(data[i])) {
                    if (i < data.length - 5) {
                        // Groups starting past index 70 take the loudest of their five bytes and
                        // add the five magnitudes to total; lower groups use twice the mean. Bytes
                        // 10, 20, 30, 40, 50 give 150 / 5 × 2 = 60 in a low group but 50 in a high
                        // one.
                        if (i > 70) {
                            total += (Math.abs(data[i]) + Math.abs(data[i + 1]) +
                                    Math.abs(data[i + 2]) + Math.abs(data[i + 3]) + Math.abs(data[i + 4]));
                            bandValue = Math.max(
                                    Math.max(Math.max(Math.abs(data[i]), Math.abs(data[i + 1])),
                                            Math.max(Math.abs(data[i + 2]), Math.abs(data[i + 3]))),
                                    Math.abs(data[i + 4])
                            );
                        } else {
                            bandValue = (Math.abs(data[i]) + Math.abs(data[i + 3]) +
                                    Math.abs(data[i + 2]) + Math.abs(data[i + 1]) +
                                    Math.abs(data[i + 4])) / 5f * 2f;
                        }
                    } else {
                        bandValue = 0f;
                    }
                    // Only groups starting below 180 are stored, matching the 180 drawn steps;
                    // each is shaped as a peak of 0.5, 0.8, 1, 0.8 and 0.5 times the value, so 60
                    // stores 30, 48, 60, 48, 30.
                    if (i < 180) {
                        if (bandValue > -1f) {
                            // The int cast drops the fraction, so 0.8·37 = 29.6 is stored as 29.
                            bandLevels[i] = (int) Math.abs(bandValue * 0.5);
                            bandLevels[i + 1] = (int) Math.abs(bandValue * 0.8);
                            bandLevels[i + 2] = (int) Math.abs(bandValue * 1);
                            bandLevels[i + 3] = (int) Math.abs(bandValue * 0.8);
                            bandLevels[i + 4] = (int) Math.abs(bandValue * 0.5);
                        } else {
                            bandLevels[i] = silentLevel;
                            bandLevels[i + 1] = silentLevel;
                            bandLevels[i + 2] = silentLevel;
                            bandLevels[i + 3] = silentLevel;
                            bandLevels[i + 4] = silentLevel;
                        }
                    }
                } else {
                    // let the band fall back gradually
                    bandLevels[i + 2] = shrink(bandLevels[i + 2]);
                    // The neighbours are rebuilt from the decayed center with the same peak shape:
                    // a center of 50 decays to 45 and gives 36 and 22.
                    bandLevels[i + 1] = (int) (bandLevels[i + 2] * 0.8f);
                    bandLevels[i] = (int) (bandLevels[i + 2] * 0.5f);
                    bandLevels[i + 3] = (int) (bandLevels[i + 2] * 0.8f);
                    bandLevels[i + 4] = (int) (bandLevels[i + 2] * 0.5f);
                }
            }
            // pulse the scale on loud beats, then ease back towards the base scale
            float avg = total / data.length;
            if (avg > beatThreshold) {
                if (avg > scaleLimit) {
                    flipped = !flipped;
                    // A beat sets the scale to minScale + 0.03 instead of adding to the current
                    // scale, so repeated beats hold it at that value.
                    float scale = minScale + 0.03f;
                    currentScale = scale;
                    drawScale = scale;
                    canvas.scale(currentScale, currentScale, (float) viewSize / 2, (float) innerSize / 2);
                }
            } else if (currentScale > minScale) {
                scaleLimit = 1;
                // The scale eases back by 0.005 per frame; from 1.03 with minScale 1 it takes
                // about six frames, and the last step can land up to 0.005 below minScale.
                float scale = currentScale - 0.005f;
                currentScale = scale;
                drawScale = scale;
                canvas.scale(currentScale, currentScale, (float) viewSize / 2, (float) innerSize / 2);
            }
        } else {
            // On the first call the layout is square, with the bar measured from innerSize / 2
            // instead of the constructor's third. The cover and track info are then built, which
            // requires overlayBitmap to be set already by setCover.
            innerSize = viewSize;
            textPaint.setStrokeWidth((float) (radius * 2 * Math.PI / 360 * 10 / 16));
            leftX = 0.3f * viewSize;
            centerY = (innerSize / 2f) + radius * innerRatio;
            rightX = 0.7f * viewSize;
            barWidth = rightX - leftX;
            prepareCover();
            drawTrackInfo(style);
            // These arrays are smaller than the 2880 entries allocated elsewhere; 1440 still holds
            // all 180 drawing steps.
            arcPoints = new float[1440];

            wavePaint.setAntiAlias(true);
            bandLevels = new float[1440];
            enabled = true;
            scaleLimit = 1;
        }
        // Shifts the drawing by the view's own X and Y position before the visualizer is drawn
        // onto the frame.
        canvas.translate(getX(), getY());
        drawVisualizer(canvas, viewSize, innerSize, radius, false);
        return frameBitmap;
    }

    /**
     * Draws the live view: it zooms by extraScale about the center, draws the visualizer on a
     * viewSize square, then lets the base class draw on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.scale(extraScale, extraScale, (float) viewSize / 2, (float) viewSize / 2);
        drawVisualizer(canvas, viewSize, viewSize, radius, true);
        super.onDraw(canvas);
    }

    /**
     * Passing the width spec for both dimensions makes the view measure as a square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * The live counterpart of renderFrame's level update, with the same grouping, peak shaping,
     * decay and beat detection. It only changes drawScale and calls invalidate so that onDraw
     * repaints, and it builds no bitmap.
     */
    public void onAudioData(final byte[] bytes, final int position) {
        playPosition = position;
        energySum = 0;
        float bandValue;
        if (enabled) {
            for (int i = 0; i < bytes.length / 2; i += 5) {
                if (Math.abs(bandLevels[i]) < Math.abs(bytes[i])) {
                    if (i < bytes.length - 5) {
                        if (i > 70) {
                            energySum += (Math.abs(bytes[i]) + Math.abs(bytes[i + 1]) + Math.abs(bytes[i + 2]) + Math.abs(bytes[i + 3]) + Math.abs(bytes[i + 4]));
                            bandValue = Math.max(Math.max(Math.max(Math.abs(bytes[i]), Math.abs(bytes[i + 1])), Math.max(Math.abs(bytes[i + 2]), Math.abs(bytes[i + 3]))), Math.abs(bytes[i + 4]));
                        } else {
                            bandValue = (Math.abs(bytes[i]) + Math.abs(bytes[i + 3]) + Math.abs(bytes[i + 2]) + Math.abs(bytes[i + 1]) + Math.abs(bytes[i + 4])) / 5.0f * 2.0f;
                        }
                    } else {
                        bandValue = 0;
                    }
                    if (i < 180) {
                        if (bandValue > -1) {
                            bandLevels[i] = (int) Math.abs((0.5 * bandValue));
                            bandLevels[i + 1] = (int) Math.abs((0.8 * bandValue));
                            bandLevels[i + 2] = (int) Math.abs((1 * bandValue));
                            bandLevels[i + 3] = (int) Math.abs((0.8 * bandValue));
                            bandLevels[i + 4] = (int) Math.abs((0.5 * bandValue));
                        } else {
                            bandLevels[i] = silentLevel;
                            bandLevels[i + 1] = silentLevel;
                            bandLevels[i + 2] = silentLevel;
                            bandLevels[i + 3] = silentLevel;
                            bandLevels[i + 4] = silentLevel;
                        }
                    }
                } else {
                    bandLevels[i + 2] = shrink(bandLevels[i + 2]);
                    bandLevels[i + 1] = (int) (bandLevels[i + 2] * 0.8f);
                    bandLevels[i] = (int) (bandLevels[i + 2] * 0.5f);
                    bandLevels[i + 3] = (int) (bandLevels[i + 2] * 0.8f);
                    bandLevels[i + 4] = (int) (bandLevels[i + 2] * 0.5f);
                }
            }
            // energySum is cleared at the start of each call, so avg covers only this capture.
            float avg = energySum / bytes.length;
            if (avg > beatThreshold) {
                if (avg > scaleLimit) {
                    flipped = !flipped;
                    float scale = minScale + 0.03f;
                    currentScale = scale;
                    drawScale = scale;
                }
            } else if (currentScale > minScale) {
                scaleLimit = 1;
                float scale = currentScale - 0.005f;
                currentScale = scale;
                drawScale = scale;
            }
        } else {
            // On the first call before enabled is set, the arrays are allocated without processing
            // the bytes.
            arcPoints = new float[2880];
            bandLevels = new float[2880];
            enabled = true;
        }
        // A redraw is requested on both branches, including the allocating first call.
        invalidate();
    }

    @Override
    public void reset() {
    }

    /**
     * The cover is stretched to an innerSize square and replaces the base image for later frames.
     */
    public void updateCover(Bitmap cover) {
        circularCover = cropToSize(cover, innerSize, innerSize);
    }

    /**
     * Entry point from the base class; it forwards to onAudioData.
     */
    @Override
    public void updateWave(byte[] bytes, int position) {
        onAudioData(bytes, position);
    }

    @Override
    public ThemeStyle getTg() {
        return this.style;
    }

    @Override
    public float getscale2() {
        return this.extraScale;
    }

    /**
     * intervalMs is copied once here. durationSeconds stays 0 until the prepared callback sets it
     * in whole seconds (245900 ms becomes 245); this listener replaces any prepared listener set
     * earlier.
     */
    @Override
    public void attachPlayer(MediaPlayer player, Visualizer visualizer) {
        mediaPlayer = player;
        audioVisualizer = visualizer;
        this.intervalMs = VisualizerVer1.captureInterval;
        player.setOnPreparedListener(mp -> durationSeconds = (player.getDuration()) / 1000);
    }

    /**
     * The cover is masked by the artwork700 drawable, stretched to a 2 × radius square (855 px at
     * radius 427.5), and the track info is redrawn when a style exists.
     */
    @Override
    public void setCover(Bitmap coverArt) {
        Bitmap masked = maskBitmap(coverArt, BitmapFactory.decodeResource(getResources(), R.drawable.artwork700));
        this.overlayBitmap = cropToSize(masked, (int) (radius * 2), (int) (radius * 2));
        hasCover = true;
        if (this.style != null) {
            drawTrackInfo(style);
            VisualUtils.logDebug("tag has set");
        }
    }

    @Override
    public void setScale2(float scale) {
        this.extraScale = scale;
    }

    /**
     * Keeps minScale equal to the view's X scale, so the pulse and its decay stay relative to it.
     */
    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        minScale = scaleX;
    }

    @Override
    public void setTg(ThemeStyle tag) {
        this.style = tag;
    }

    @Override
    public void setbackground(Bitmap coverArt) {
        updateCover(coverArt);
    }

    /**
     * Besides storing the style, this recolors the wave with its wave color.
     */
    @Override
    public void setprop(ThemeStyle tag) {
        this.style = tag;
        wavePaint.setColor(tag.waveColor);
    }

    /**
     * Delegates to renderFrame with the same bytes and position.
     */
    @Override
    public Bitmap renderToBitmap(byte[] bytes, int position, String coverPath) {
        return renderFrame(bytes, position);
    }

    /**
     * The base class applies the style first, then the track-info bitmap is rebuilt with it, which
     * needs overlayBitmap to be set already.
     */
    @Override
    public void applyProps(ThemeStyle tag) {
        super.applyProps(tag);
        drawTrackInfo(tag);
    }
}
