/*
 * Draws a circular audio spectrum around a disc that holds cover art, with a progress bar and time
 * labels, either live in onDraw or into an offscreen bitmap through renderToBitmap. Sample bytes
 * arrive through updateWave, which calls updateLevels, or through renderToBitmap; both fold them
 * into bandLevels in groups of five, let falling bands decay, and sum energy to pulse the zoom on
 * loud frames. drawVisualizer then turns bandLevels into radial lines and draws the disc, cover,
 * progress bar and labels. setCover shapes the cover with a drawable mask, and drawTrackInfo
 * decorates it with ThemeStyle text, so setCover must run before drawTrackInfo. attachPlayer
 * supplies the duration and the sampleRate that the progress bar uses.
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

import app.theme.ThemeStyle;

import app.videoencoder.VisualUtils;
import app.videoencoder.VisualizerView;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class VisualizerView3 extends VisualizerView {

    MediaPlayer player;
    Visualizer visualizer;
    public float scale2;
    /**
     * Endpoint pairs for drawLines, four floats per line; drawVisualizer writes eight floats, two
     * lines, for each of its 180 steps.
     */
    float[] lineCoords;
    /**
     * Spectrum heights in pixels beyond the disc edge; drawVisualizer reads indices 0 to 179 only.
     */
    float[] bandLevels;
    Paint timeTextPaint;
    Paint ringPaint;
    Paint titlePaint3;
    Paint playheadPaint;
    Paint coverPaint;
    Paint progressPaint;
    Paint accentPaint;
    Paint circlePaint;
    Bitmap coverBitmap;
    /**
     * Fraction of radius that the progress bar sits below viewSize / 3; only the constructor reads
     * it.
     */
    public float ringScale = 0.9166667f;
    int viewWidth, viewSize;
    public boolean beatToggle = true;
    float radius = 100f;
    /**
     * Zoom target set on a beat; it starts above baseScale, so quiet updates shrink it from 1.05
     * in steps of 0.005.
     */
    float targetScale = 1.05f;
    /**
     * Average absolute byte value per sample above which a frame counts as a beat.
     */
    float beatThreshold = 1.5f;
    float progressStartX, progressY, progressEndX, progressWidth;
    int durationSec = 0;
    /**
     * drawVisualizer divides by sampleRate / 1000 in integer division, so values below 1000 make
     * that divisor zero and values from 1000 to 1999 leave the position unchanged; attachPlayer
     * overwrites it.
     */
    int sampleRate = 20;
    RectF progressRect;
    float beatLevel = 1f;
    /**
     * Level given to each entry of a five-entry group whose input level is at most 1.
     */
    byte bandFloor = 0;
    /**
     * Scale that drawVisualizer applies about the centre; it is set from targetScale.
     */
    float zoom = 1f;
    int positionMs = 0;
    float energySum = 0f;
    /**
     * Rest zoom, kept equal to the view's scaleX by setScaleX.
     */
    float baseScale = 1f;
    int labelOffset = -5;
    /**
     * Bitmap returned by renderToBitmap; each call replaces it.
     */
    Bitmap frameBitmap;
    /**
     * When true, drawVisualizer draws spareBitmap over the disc; setCover sets it.
     */
    public boolean hasCover;
    ThemeStyle trackStyle;

    public VisualizerView3(Context context, String visualizerName) {

        super(context, visualizerName);

        trackStyle = new ThemeStyle(context);
        scale2 = 1f;
        // These progress values are computed again below, once viewWidth and radius are known; the
        // later values are the ones kept.
        progressStartX = viewWidth * 0.3f;
        progressY = viewSize / 2f + radius * ringScale;
        progressEndX = viewWidth * 0.7f;
        progressWidth = progressEndX - progressStartX;

        // The view is treated as a square whose side is the screen width.
        viewWidth = VisualUtils.getScreenWidth(context);
        viewSize = viewWidth;
        radius = 290;
        setTag("visualizer");

        hasCover = false;
        timeTextPaint = new Paint();
        timeTextPaint.setColor(Color.BLACK);
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        timeTextPaint.setStrokeCap(Paint.Cap.ROUND);
        timeTextPaint.setTextSize(getResources().getDimension(R.dimen.text_size_time_label));

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // ringPaint copies timeTextPaint's settings, including the round cap, and then changes
        // only the colour; later changes to timeTextPaint do not carry over.
        ringPaint.set(timeTextPaint);
        ringPaint.setColor(Color.WHITE);

        titlePaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint3.setTextSize(20f);
        titlePaint3.setTextAlign(Paint.Align.CENTER);
        titlePaint3.setColor(Color.WHITE);
        titlePaint3.setTypeface(Typeface.SERIF);
        // Near-opaque white (alpha 235) replaces the black set above.
        timeTextPaint.setColor(Color.argb(235, 255, 255, 255));
        timeTextPaint.setStyle(Paint.Style.FILL);

        playheadPaint = new Paint();
        playheadPaint.setStyle(Paint.Style.FILL);
        playheadPaint.setColor(Color.RED);

        coverPaint = new Paint();
        coverPaint.setStrokeWidth(10);

        progressPaint = new Paint();
        progressPaint.setColor(Color.BLACK);
        progressPaint.setStrokeWidth(3f);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.WHITE);

        accentPaint = new Paint();
        // accentPaint copies progressPaint's stroke settings and uses red.
        accentPaint.set(progressPaint);
        accentPaint.setColor(Color.RED);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor("#FFB71C1C"));
        // SRC_ATOP lets this paint colour only pixels already drawn, so the circle drawn in
        // drawTrackInfo stays inside the cover's shape.
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        // Geometry scales with screen width; for example, a width of 1080 gives radius 382.5 and a
        // bar from x 324 to 756 (width 432) at y 360 + 350.6 = 710.6.
        radius = viewWidth * 0.35416666f;
        progressStartX = viewWidth * 0.3f;
        progressY = viewSize / 3f + ringScale * radius;
        progressEndX = viewWidth * 0.7f;
        progressWidth = progressEndX - progressStartX;

        // radius * 2 * PI / 360 is the arc length per degree, about 6.68 px for radius 382.5; the
        // spectrum lines are one degree apart, so a ring stroke of 3/4 of that arc leaves gaps
        // between them.
        timeTextPaint.setStrokeWidth((float) (radius * 2 * Math.PI / 360 * 10 / 16));
        ringPaint.setStrokeWidth((float) (radius * 2 * Math.PI / 360 * 3 / 4));
    }

    @Override
    public Bitmap renderToBitmap(byte[] bytes, int positionMs, String title) {
        // Each frame starts from a copy of coverBitmap, so prepareCover, reached through
        // setbackground, must run first.
        frameBitmap = Bitmap.createBitmap(coverBitmap);
        Canvas canvas = new Canvas(frameBitmap);

        this.positionMs = positionMs;
        energySum = 0f;
        // The first call only allocates the arrays and sets enabled; the samples passed in that
        // call are not used.
        if (!enabled) {
            lineCoords = new float[180 * 16];
            bandLevels = new float[180 * 16];
            enabled = true;
        } else {
            // Samples are read in groups of five; a group is raised only when its first stored
            // level is below the new byte's magnitude, and otherwise it decays.
            for (int j = 0; j < bytes.length; j += 5) {
                if (Math.abs(bandLevels[j]) < Math.abs(bytes[j])) {
                    float inputLevel;
                    // A group that starts at or beyond length - 5 gets level 0.
                    if (j < bytes.length - 5) {
                        // Groups past index 70 use their loudest byte and add all five magnitudes
                        // to energySum; lower groups use the mean magnitude times 1.5, so 10, -20,
                        // 30, 0, 5 gives 65 / 5 * 1.5 = 19.5.
                        if (j > (70)) {
                            energySum += Math.abs(bytes[j]) + Math.abs(bytes[j + 1]) +
                                    Math.abs(bytes[j + 2]) +
                                    Math.abs(bytes[j + 3]) + Math.abs(bytes[j + 4]);
                            inputLevel = Math.max(Math.max(Math.max(Math.abs(bytes[j]), Math.abs(bytes[j + 1])), Math.max((Math.abs(bytes[j + 2])), (Math.abs(bytes[j + 3])))),
                                    (Math.abs(bytes[j + 4])));
                        } else
                            inputLevel = ((Math.abs(bytes[j]) + Math.abs(bytes[j + 3]) +
                                    Math.abs(bytes[j + 2]) + Math.abs(bytes[j + 1]) + Math.abs(bytes[j + 4])) / 5f) * 1.5f;
                    } else inputLevel = 0;

                    // Only groups starting below 180 are stored, which matches the indices
                    // drawVisualizer reads; the level is spread as the taper 0.5, 0.8, 1, 0.8,
                    // 0.5, so 40 gives 20, 32, 40, 32, 20.
                    if (j < 180) {
                        if (inputLevel > 1f) {
                            bandLevels[j] = (int) Math.abs(0.5 * inputLevel);
                            bandLevels[j + 1] = (int) Math.abs(0.8 * inputLevel);
                            bandLevels[j + 2] = (int) Math.abs(1 * inputLevel);
                            bandLevels[j + 3] = (int) Math.abs(0.8 * inputLevel);
                            bandLevels[j + 4] = (int) Math.abs(0.5 * inputLevel);
                        } else {
                            bandLevels[j] = bandFloor;
                            bandLevels[j + 1] = bandFloor;
                            bandLevels[j + 2] = bandFloor;
                            bandLevels[j + 3] = bandFloor;
                            bandLevels[j + 4] = bandFloor;
                        }
                    }
                } else {
                    // let the band decay towards zero
                    bandLevels[j + 2] = softThreshold(bandLevels[j + 2]);
                    // The neighbours are rebuilt from the decayed centre; for example, a centre of
                    // 50 decays to 42, and the sides become 33 and 21.
                    bandLevels[j + 1] = (int) (bandLevels[j + 2] * 0.8f);
                    bandLevels[j] = (int) (bandLevels[j + 2] * 0.5f);
                    bandLevels[j + 3] = (int) (bandLevels[j + 2] * 0.8f);
                    bandLevels[j + 4] = (int) (bandLevels[j + 2] * 0.5f);
                }
            }

            // energySum is divided by the whole array length, including groups that were never
            // summed; for example, 1024 bytes summing to 2048 gives 2.0, which counts as a beat.
            float averageEnergy = energySum / bytes.length;
            if (averageEnergy > beatThreshold) {
                if (averageEnergy > beatLevel) {
                    // On a beat, beatToggle flips and the zoom jumps to baseScale + 0.03.
                    beatToggle = !beatToggle;
                    targetScale = baseScale + 0.03f;
                    zoom = targetScale;
                }
            } else {
                // Between beats the zoom shrinks by 0.005 per call while it is above baseScale, so
                // a 0.03 pulse takes about six quiet calls to settle.
                if (targetScale > baseScale) {
                    beatLevel = 1f;
                    targetScale -= 0.005f;
                    zoom = targetScale;
                }
            }

        }
        // The canvas is shifted by the view's own position before the frame is drawn.
        canvas.translate(getX(), getY());
        drawVisualizer(canvas, viewWidth, viewSize, radius, false);

        return frameBitmap;
    }


    @Override
    public void applyProps(ThemeStyle tag) {
        super.applyProps(tag);
        // Redraws the cover overlay with the new style, which needs overlayBitmap already set by
        // setCover.
        drawTrackInfo(tag);
    }

    @Override
    public void reset() {
        // Clearing enabled makes the next update reallocate both arrays; zoom and targetScale keep
        // their current values.
        bandLevels = null;
        enabled = false;

        setRotation(0f);
        beatLevel = 1f;
        beatToggle = true;

        lineCoords = null;
        invalidate();
    }

    @Override
    public void updateWave(byte[] mBytes, int scale) {
        super.updateWave(mBytes, scale);
        // updateLevels runs after the superclass has handled the same bytes, and it stores scale
        // as positionMs.
        updateLevels(mBytes, scale);

    }

    @Override
    public ThemeStyle getTg() {
        return trackStyle;
    }

    @Override
    public float getscale2() {
        return scale2;
    }

    @Override
    public void setScale2(float scale2) {
        this.scale2 = scale2;
    }

    @Override
    public void attachPlayer(MediaPlayer mp, Visualizer visualizer) {
        player = mp;
        this.visualizer = visualizer;

        // sampleRate is copied from a static field on VisualizerVer1 at attach time, so later
        // changes to that field are not picked up.
        sampleRate = VisualizerVer1.captureInterval;

        // This replaces any prepared listener already on mp; until preparation completes,
        // durationSec keeps its earlier value, which starts at 0.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Whole seconds, so 125400 ms gives 125.
                durationSec = mp.getDuration() / 1000;
            }
        });
    }


    public Bitmap scaleBitmap(Bitmap source, int reqWidth, int reqHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);

        // The ratios differ per axis, so the source's aspect ratio is not kept.
        float ratioX = reqWidth / (float) source.getWidth();
        float ratioY = reqHeight / (float) source.getHeight();
        float middleX = reqWidth / 2f;
        float middleY = reqHeight / 2f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The source is drawn centred and scaled about the middle, so its corners land on the
        // output's corners; for example, 512x256 into 1024x1024 is drawn at (256, 384), and
        // scaling by 2 and 4 about (512, 512) moves that to (0, 0).
        canvas.drawBitmap(source, middleX - source.getWidth() / 2f, middleY - source.getHeight() /
                2f, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    public void drawTrackInfo(ThemeStyle style) {
        // Works on a mutable copy of overlayBitmap; drawVisualizer later places this copy over the
        // disc.
        spareBitmap = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);
        trackStyle = style;
        // This local paint shadows the coverPaint field; SRC_ATOP limits the background fill to
        // pixels the masked cover already covers.
        Paint coverPaint = new Paint();
        coverPaint.setAntiAlias(true);
        coverPaint.setColor(trackStyle.backgroundColor);
        coverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));


        Canvas canvas = new Canvas(spareBitmap);
        canvas.save();


        titlePaint3.setTextSize(style.titleTextSize);
        titlePaint3.setColor(style.titleColor);

        // The info paint starts from titlePaint3's serif, centred settings before its size and
        // colours are set.
        Paint circlePaint2 = new Paint();
        circlePaint2.set(titlePaint3);
        circlePaint2.setColor(Color.WHITE);
        circlePaint2.setStyle(Paint.Style.FILL);
        circlePaint2.setTextSize(style.infoTextSize);
        circlePaint2.setStrokeWidth(3f);

        circlePaint.setColor(style.circleColor);
        // Fills the lower half; the right and bottom edges extend past the bitmap and are clipped.
        canvas.drawRect(0f, spareBitmap.getHeight() * 0.5f, (spareBitmap.getWidth()) * 2, (spareBitmap.getHeight()) * 2, coverPaint);
        // With the bitmap 2 * radius tall, the centre sits at 2.8 * radius, so the circle reaches
        // up to 1.8 * radius and shows only a cap in the bottom tenth.
        canvas.drawCircle(canvas.getWidth() * 0.5f, canvas.getHeight() * 1.4f, radius, circlePaint);

        // The title sits at 96% of the height, and the subtitle and caption at 60% and 67.5%, all
        // inside the filled lower half.
        canvas.drawText(style.title, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.96f, titlePaint3);

        circlePaint2.setColor(style.subtitleColor);
        canvas.drawText(style.subtitle, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.6f, circlePaint2);

        circlePaint2.setColor(style.captionColor);
        canvas.drawText(style.caption, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.675f, circlePaint2);

        canvas.restore();
    }


    public Bitmap blendCover(Bitmap bitmap, Bitmap overlayMask) {
        // Copying first leaves the caller's bitmap unchanged.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap maskedCover = scaleBitmap(overlayMask, bitmap.getWidth(), bitmap.getHeight());
        Canvas canvas = new Canvas(maskedCover);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the cover's pixels only where the scaled mask has alpha, so the result
        // takes the mask's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return maskedCover;
    }

    /**
     * Decays a magnitude: above 10 it loses 16% (50 becomes 42), above 1 it loses 1 (5 becomes 4),
     * and at most 1 it becomes 0; the sign is dropped, so the result is never negative.
     */
    public float softThreshold(float b) {
        b = Math.abs(b);
        if (b > 10) {
            b -= (b * 0.16f);
        } else if (b > 1) {
            b -= 1;
        } else
            b = 0;
        return b;
    }

    public void drawVisualizer(Canvas canvas, int viewWidth, int viewSize, float radius, boolean edit) {
        // The beat zoom scales about the centre of the size passed in, before anything is drawn.
        canvas.scale(zoom, zoom, viewWidth / 2f, viewSize / 2f);
        if (enabled) {

            // each step draws two spectrum lines, one on each half of the circle
            float temp = -80;
            // temp runs from -80 to 99 degrees; band i is drawn at temp and at temp + 180,
            // directly opposite, and each line runs outward from the disc edge by 1 +
            // |bandLevels[i]| pixels.
            for (int i = 0; i < 180; i += 1) {
                lineCoords[i * 8] = (float) ((viewWidth / 2) + radius * Math.cos(Math.toRadians(temp + 180)));
                lineCoords[i * 8 + 1] = (float) ((viewSize / 2) + radius * Math.sin(Math.toRadians(temp + 180)));

                lineCoords[i * 8 + 2] = (float) ((viewWidth / 2) + (radius + 1 + Math.abs(bandLevels[i])) * Math.cos(Math.toRadians(temp + 180)));
                lineCoords[i * 8 + 3] = (float) ((viewSize / 2) + (radius + 1 + Math.abs(bandLevels[i])) * Math.sin(Math.toRadians(temp + 180)));

                lineCoords[i * 8 + 4] = (float) ((viewWidth / 2) + radius * Math.cos(Math.toRadians(temp)));
                lineCoords[i * 8 + 5] = (float) ((viewSize / 2) + radius * Math.sin(Math.toRadians(temp)));

                lineCoords[i * 8 + 6] = (float) ((viewWidth / 2) + (radius + 1 + Math.abs(bandLevels[i])) * Math.cos(Math.toRadians(temp)));
                lineCoords[i * 8 + 7] = (float) ((viewSize / 2) + (radius + 1 + Math.abs(bandLevels[i])) * Math.sin(Math.toRadians(temp)));


                temp += 1;
            }
            canvas.drawLines(lineCoords, ringPaint);

            progressPaint.setColor(trackStyle.discColor);
            progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // The disc is filled after the lines, so it covers their inner ends.
            canvas.drawCircle(viewWidth / 2.f, viewSize / 2.f, radius, progressPaint);
            if (hasCover) {
                // Both offsets use the width, which works because setCover makes the overlay a
                // square of side 2 * radius.
                canvas.drawBitmap(spareBitmap, viewWidth / 2.f - spareBitmap.getWidth() / 2f, viewSize / 2.f - spareBitmap.getWidth() / 2f, coverPaint);
            }

            // The position is divided by sampleRate / 1000 and measured in seconds against
            // durationSec; for example, 30 with sampleRate 1000, progressWidth 432 and durationSec
            // 120 puts the thumb 108 px along the bar.
            float loc = (float) (positionMs / (sampleRate / 1000)) * progressWidth / durationSec;

            progressPaint.setColor(trackStyle.progressColor);
            canvas.drawLine(progressStartX, progressY, progressEndX, progressY, progressPaint);

            playheadPaint.setColor(trackStyle.thumbColor);
            canvas.drawCircle(loc + progressStartX, progressY, 6, playheadPaint);

            // Labels show minutes and seconds modulo one hour, so 135 gives 02:15 and a 3725 s
            // duration gives 02:05; both sit just below the bar.
            canvas.drawText(String.format(Locale.ENGLISH, "%02d", positionMs / (sampleRate / 1000) / 60 % 60) + ":" + String.format(Locale.ENGLISH, "%02d", positionMs / (sampleRate / 1000) % 60), viewWidth * 0.26666668f, 1.0076923f * progressY, timeTextPaint);
            canvas.drawText(String.format(Locale.ENGLISH, "%02d", durationSec / 60 % 60) + ":" + String.format(Locale.ENGLISH, "%02d", durationSec % 60), viewWidth * 0.73f, 1.0076923f * progressY, timeTextPaint);
        } else {
            // Before the first update nothing is drawn; only progressRect is computed.
            progressRect = new RectF(0, 0, radius * 2 / getScaleY(), radius * 2 * getScaleX());
        }
    }

    /**
     * Live counterpart of renderToBitmap's level update, with the same grouping, decay and beat
     * rules; it ends by invalidating the view so onDraw repaints.
     */
    public void updateLevels(byte[] mBytes, int scale) {
        positionMs = scale;
        energySum = 0f;
        if (!enabled) {
            lineCoords = new float[180 * 16];
            bandLevels = new float[180 * 16];
            enabled = true;
        } else {
            for (int j = 0; j < mBytes.length; j += 5) {

                if (Math.abs(bandLevels[j]) < Math.abs(mBytes[j])) {
                    float inputLevel;
                    if (j < mBytes.length - 5) {
                        if (j > (70)) {
                            energySum = energySum + Math.abs(mBytes[j]) + Math.abs(mBytes[j + 1]) + Math.abs(mBytes[j + 2]) + Math.abs(mBytes[j + 3]) + Math.abs(mBytes[j + 4]);
                            inputLevel = Math.max(Math.max(Math.max(Math.abs(mBytes[j]), Math.abs(mBytes[j + 1])), Math.max((Math.abs(mBytes[j + 2])), (Math.abs(mBytes[j + 3])))), (Math.abs(mBytes[j + 4])));
                        } else
                            inputLevel = ((Math.abs(mBytes[j]) + Math.abs(mBytes[j + 3]) + Math.abs(mBytes[j + 2]) + Math.abs(mBytes[j + 1]) + Math.abs(mBytes[j + 4])) / 5f) * 1.5f;
                    } else inputLevel = 0;

                    if (j < 180) {
                        if (inputLevel > 1) {
                            bandLevels[j] = (int) Math.abs(0.5 * inputLevel);
                            bandLevels[j + 1] = (int) Math.abs(0.8 * inputLevel);
                            bandLevels[j + 2] = (int) Math.abs(1 * inputLevel);
                            bandLevels[j + 3] = (int) Math.abs(0.8 * inputLevel);
                            bandLevels[j + 4] = (int) Math.abs(0.5 * inputLevel);
                        } else {
                            bandLevels[j] = bandFloor;
                            bandLevels[j + 1] = bandFloor;
                            bandLevels[j + 2] = bandFloor;
                            bandLevels[j + 3] = bandFloor;
                            bandLevels[j + 4] = bandFloor;
                        }
                    }
                } else {
                    // let the band decay towards zero
                    bandLevels[j + 2] = softThreshold(bandLevels[j + 2]);
                    bandLevels[j + 1] = (int) (bandLevels[j + 2] * 0.8f);
                    bandLevels[j] = (int) (bandLevels[j + 2] * 0.5f);
                    bandLevels[j + 3] = (int) (bandLevels[j + 2] * 0.8f);
                    bandLevels[j + 4] = (int) (bandLevels[j + 2] * 0.5f);
                }
            }
            float averageEnergy = energySum / mBytes.length;
            if (averageEnergy > beatThreshold) {
                if (averageEnergy > beatLevel) {
                    beatToggle = !beatToggle;
                    targetScale = baseScale + 0.03f;
                    zoom = targetScale;
                }
            } else {
                if (targetScale > baseScale) {
                    beatLevel = 1f;
                    targetScale -= 0.005f;
                    zoom = targetScale;
                }
            }

        }
        invalidate();
    }

    public void prepareCover(Bitmap cover) {
        // Stretches the cover to a viewSize square, which renderToBitmap copies as the base of
        // each frame.
        coverBitmap = scaleBitmap(cover, viewSize, viewSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // scale2 is applied first, and drawVisualizer then adds the beat zoom on top, both about
        // the view centre.
        canvas.scale(scale2, scale2, getWidth() / 2f, getHeight() / 2f);
        drawVisualizer(canvas, getWidth(), getHeight(), radius, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both axes makes the view as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void setCover(Bitmap cover) {
        // The cover is shaped by the mask drawable, then stretched to a square of side 2 * radius
        // so it fits the disc.
        overlayBitmap = scaleBitmap(blendCover(cover, BitmapFactory.
                decodeResource(getResources(), R.drawable.bs1024)), (int) (radius * 2), (int) (radius *
                2));
        hasCover = true;
        if (trackStyle != null) {
            drawTrackInfo(trackStyle);
            VisualUtils.logDebug("tag has set");
        }
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        // baseScale follows scaleX, so beat pulses and their decay are relative to it; for
        // example, scaleX 1.2 pulses to 1.23.
        baseScale = scaleX;
    }

    @Override
    public void setTg(ThemeStyle tag) {
        trackStyle = tag;
    }

    @Override
    public void setbackground(Bitmap bitmap) {
        prepareCover(bitmap);
    }

    @Override
    public void setprop(ThemeStyle props) {
        trackStyle = props;
        // Unlike setTg, this also recolours the spectrum lines.
        ringPaint.setColor(props.waveColor);
    }


}
