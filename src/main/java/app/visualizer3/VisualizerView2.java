/*
 * Draws a circular audio visualizer: a disc ringed by 180 mirrored curved spikes whose lengths
 * follow audio magnitudes, a masked cover overlay on the disc, and a progress line with a thumb
 * and elapsed and total time labels. Audio bytes arrive through updateWave, which updates the
 * shared waveform and beat-scale state and invalidates the view so onDraw renders it live. They
 * can also arrive through renderToBitmap, which runs the same update and then draws one frame onto
 * a copy of cover2. The first call on either path only allocates the arrays; later calls update
 * them. setbackground, setCover and attachPlayer supply the background, overlay and timing these
 * draws read.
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
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.videoencoder.VisualUtils;
import app.videoencoder.VisualizerView;
import app.theme.ThemeStyle;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class VisualizerView2 extends VisualizerView {
    Bitmap outputBitmap;
    /**
     * Multiplies radius to place the progress line's vertical position below the disc centre.
     */
    public float innerRatio = 0.9166667f;
    public boolean initialized = false;
    /**
     * Flipped on every detected beat; nothing in this class reads it.
     */
    public boolean direction = true;
    float radius = 100.0f;
    /**
     * Scale the canvas grows to on a beat; it then steps back down toward baseScale.
     */
    float targetScale = 1.05f;
    /**
     * Mean per-byte energy a frame must exceed to count as a beat.
     */
    float beatThreshold = 1.5f;
    ThemeStyle style;
    int durationSec = 0;
    int frameRate = 20;
    float beatLevel = 1.0f;
    /**
     * Value written into a whole group of bars when its computed value is not above -1.
     */
    byte silence = 0;
    /**
     * Current canvas scale applied around the centre in drawVisualizer; it follows targetScale.
     */
    float scale = 1.0f;
    /**
     * Playback position of the latest frame, which the progress thumb and the elapsed-time label
     * read.
     */
    int position = 0;
    /**
     * Sums magnitudes of rising groups past index 70 during one update; reset to zero at the start
     * of each update.
     */
    float energySum = 0.0f;
    /**
     * Resting scale for beat animation, kept equal to the view's scaleX by the setScaleX override.
     */
    float baseScale = 1.0f;
    Visualizer visualizer;
    MediaPlayer player;
    /**
     * Progress line geometry: it runs from 30% to 70% of size at height centerY, and progressWidth
     * is its length.
     */
    float startX, centerY, endX, progressWidth;
    int size, diameter;
    public boolean hasCover;
    Paint timePaint;
    Paint coverPaint;
    /**
     * Full-size background that renderToBitmap copies for every frame; set through setbackground.
     */
    Bitmap cover2;
    public float scale2;
    Paint ringPaint, circlePaint;
    Paint labelPaint;
    /**
     * Eight floats per bar: the mirrored start and control points, then the primary start and
     * control points.
     */
    float[] pathPoints;
    /**
     * Bar magnitudes kept between frames in groups of five, so quiet frames can decay earlier
     * peaks rather than drop them.
     */
    float[] waveform;
    Paint dotPaint;
    RectF bounds;
    Paint accentRingPaint;
    Paint tintPaint;

    public VisualizerView2(Context context, String filePath) {
        super(context, filePath);
        this.style = new ThemeStyle(context);
        this.scale2 = 1.0f;
        // size and diameter still hold their default of zero here, so these values are recomputed
        // further down once size is known.
        this.startX = this.size * 0.3f;
        this.centerY = (this.diameter / 2.0f) + (this.radius * this.innerRatio);
        this.endX = this.size * 0.7f;
        this.progressWidth = this.endX - this.startX;
        // The visualizer is laid out as a square as wide as the screen.
        this.diameter = VisualUtils.getScreenWidth(context);
        this.size = this.diameter;
        this.radius = 290f;
        setTag("visualizer");
        hasCover = false;
        this.timePaint = new Paint();
        this.timePaint.setColor(Color.BLACK);
        this.timePaint.setAntiAlias(true);
        this.timePaint.setTextAlign(Paint.Align.CENTER);
        this.timePaint.setStrokeCap(Paint.Cap.ROUND);
        this.timePaint.setTextSize(getResources().getDimension(R.dimen.VisualizerView2));
        // Flag 1 is ANTI_ALIAS_FLAG; set copies the text size, alignment and cap from timePaint,
        // and the colour is then changed.
        this.ringPaint = new Paint(1);
        this.ringPaint.set(this.timePaint);
        this.ringPaint.setColor(Color.WHITE);
        this.labelPaint = new Paint(1);
        this.labelPaint.setTextSize(20.0f);
        this.labelPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        this.labelPaint.setColor(Color.WHITE);
        this.labelPaint.setTypeface(Typeface.SERIF);
        // Changed after ringPaint copied timePaint, so ringPaint keeps its own colour while the
        // time labels draw near-opaque white.
        this.timePaint.setColor(Color.argb(235, 255, 255, 255));
        this.timePaint.setStyle(Paint.Style.FILL);
        this.dotPaint = new Paint();
        this.dotPaint.setStyle(Paint.Style.FILL);
        this.dotPaint.setColor(Color.RED);
        this.coverPaint = new Paint();
        // Width has no visible effect here: coverPaint is used only to draw the overlay bitmap.
        this.coverPaint.setStrokeWidth(10.0f);
        this.circlePaint = new Paint();
        this.circlePaint.setColor(Color.BLACK);
        this.circlePaint.setStrokeWidth(3.0f);
        this.circlePaint.setAntiAlias(true);
        this.circlePaint.setStyle(Paint.Style.STROKE);
        // The earlier black colour is overwritten, so the paint ends up a white stroke;
        // drawVisualizer later switches it to the style's disc and progress colours.
        this.circlePaint.setColor(Color.WHITE);
        this.accentRingPaint = new Paint();
        this.accentRingPaint.set(this.circlePaint);
        this.accentRingPaint.setColor(Color.RED);
        this.tintPaint = new Paint();
        this.tintPaint.setAntiAlias(true);
        this.tintPaint.setColor(Color.parseColor("#FFB71C1C"));
        // SRC_ATOP makes this paint colour only pixels that are already opaque in the target
        // bitmap.
        this.tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // Derives radius from the screen width, so on a 1080-pixel screen radius becomes 427.5.
        this.radius = this.size * 0.39583334f;
        this.startX = this.size * 0.3f;
        // With size 1080: startX 324, endX 756, progressWidth 432, and centerY = 360 + 427.5 ×
        // 0.9166667 ≈ 751.9.
        this.centerY = (this.diameter / 3.0f) + (this.radius * this.innerRatio);
        this.endX = this.size * 0.7f;
        this.progressWidth = this.endX - this.startX;
        // Circumference divided by 360 is the arc length of one degree, so the stroke is 10/16 of
        // that; radius 427.5 gives about 2686 / 360 × 0.625 ≈ 4.66 px.
        this.timePaint.setStrokeWidth((float) (((((double) (this.radius * 2.0f)) * 3.141592653589793d) / 360.0d) * 10.0d / 16.0d));
        // Same one-degree arc length times 3/4, about 5.6 px for radius 427.5, used to stroke the
        // spike path.
        this.ringPaint.setStrokeWidth((float) (((((double) (this.radius * 2.0f)) * 3.141592653589793d) / 360.0d) * 3.0d / 4.0d));
    }

    /**
     * Updates the waveform from one frame of bytes exactly as updateWaveform does, then draws the
     * visualizer onto a fresh copy of cover2 and returns that copy. It needs prepareCover or
     * setbackground to have run first, because it copies cover2. The view's own x and y offsets
     * are applied, so the drawing lands where the live view sits. It draws at the screen-wide size
     * and radius rather than the view's measured size.
     */
    @Override
    public Bitmap renderToBitmap(byte[] amplitude, int timeMs, String filePath) {
        this.outputBitmap = Bitmap.createBitmap(this.cover2);
        Canvas canvas = new Canvas(this.outputBitmap);
        this.position = timeMs;
        this.energySum = 0.0f;
        int i;
        float value;
        if (this.initialized) {
            i = 0;
            // Only the first half of the bytes is read, five at a time, and each group writes five
            // waveform slots.
            while (i < amplitude.length / 2) {
                if (Math.abs(this.waveform[i]) < Math.abs(amplitude[i])) {
                    // Ensures i + 4 stays inside the array before the group's five bytes are read.
                    if (i < amplitude.length - 5) {
                        // Past index 70 a group's value is its loudest byte, and its total adds to
                        // the beat energy; lower groups use twice their mean instead.
                        if (i > 70) {
                            value = (float) (Math.abs(amplitude[i]) + Math.abs(amplitude[i + 1]) + Math.abs(amplitude[i + 2]) + Math.abs(amplitude[i + 3]) + Math.abs(amplitude[i + 4]));
                            this.energySum += value;
                            value = Math.max(Math.max(Math.max((float) Math.abs(amplitude[i]), (float) Math.abs(amplitude[i + 1])), Math.max((float) Math.abs(amplitude[i + 2]), (float) Math.abs(amplitude[i + 3]))), (float) Math.abs(amplitude[i + 4]));
                        } else {
                            // Twice the mean of the five magnitudes: bytes 10, 20, 30, 40, 50 sum
                            // to 150, giving 2 × 150 / 5 = 60.
                            value = (float) (((double) (2.0f * (((float) (((Math.abs((int) amplitude[i]) + Math.abs((int) amplitude[i + 3])) + Math.abs((int) amplitude[i + 2])) + Math.abs((int) amplitude[i + 1])) + ((float) Math.abs((int) amplitude[i + 4])))))) / 5.0d);
                        }
                    } else {
                        value = 0.0f;
                    }
                    // Only the first 180 slots are written; drawVisualizer reads waveform indices
                    // 0 to 179.
                    if (i < 180) {
                        if (value > -1.0f) {
                            // Bars are stored as a 0.5/0.8/1/0.8/0.5 bell across each group of
                            // five, so a value of 100 stores 50, 80, 100, 80, 50. Each slot is
                            // capped at 127, so a centre of 200 stores 127. Drawing
                            // uses the absolute value.
                            this.waveform[i] = (float) ((byte) Math.min((int) Math.abs(0.5d * ((double) value)), Byte.MAX_VALUE));
                            this.waveform[i + 1] = (float) ((byte) Math.min((int) Math.abs(0.8d * ((double) value)), Byte.MAX_VALUE));
                            this.waveform[i + 2] = (float) ((byte) Math.min((int) Math.abs(1.0d * ((double) value)), Byte.MAX_VALUE));
                            this.waveform[i + 3] = (float) ((byte) Math.min((int) Math.abs(0.8d * ((double) value)), Byte.MAX_VALUE));
                            this.waveform[i + 4] = (float) ((byte) Math.min((int) Math.abs(0.5d * ((double) value)), Byte.MAX_VALUE));
                        } else {
                            this.waveform[i] = (float) this.silence;
                            this.waveform[i + 1] = (float) this.silence;
                            this.waveform[i + 2] = (float) this.silence;
                            this.waveform[i + 3] = (float) this.silence;
                            this.waveform[i + 4] = (float) this.silence;
                        }
                    }
                } else {
                    // The group did not rise this frame, so its centre decays and the other four
                    // slots are rebuilt from it: a centre of 100 becomes 90, giving 45, 72, 90,
                    // 72, 45.
                    this.waveform[i + 2] = decay(this.waveform[i + 2]);
                    this.waveform[i + 1] = (float) ((byte) ((int) (this.waveform[i + 2] * 0.8f)));
                    this.waveform[i] = (float) ((byte) ((int) (this.waveform[i + 2] * 0.5f)));
                    this.waveform[i + 3] = (float) ((byte) ((int) (this.waveform[i + 2] * 0.8f)));
                    this.waveform[i + 4] = (float) ((byte) ((int) (this.waveform[i + 2] * 0.5f)));
                }
                i += 5;
            }
            // Beat detection: a loud frame bumps the scale, quieter frames ease it back to the base scale
            value = this.energySum / ((float) amplitude.length);
            if (value > this.beatThreshold) {
                if (value > this.beatLevel) {
                    this.direction = !this.direction;
                    // A beat sets the scale 0.03 above baseScale, so a resting scale of 1.0 jumps
                    // to 1.03.
                    this.targetScale = this.baseScale + 0.03f;
                    this.scale = this.targetScale;
                }
            } else if (this.targetScale > this.baseScale) {
                this.beatLevel = 1.0f;
                // Each quiet frame steps the scale down by 0.005, so a 0.03 bump returns to base
                // in about six frames.
                this.targetScale -= 0.005f;
                this.scale = this.targetScale;
            }
        } else {
            // The first frame only allocates zeroed arrays, so it draws a disc with flat spikes.
            this.pathPoints = new float[2880];
            this.waveform = new float[2880];
            this.initialized = true;
        }
        canvas.translate(getX(), getY());
        drawVisualizer(canvas, this.size, this.diameter, this.radius,false);
        return this.outputBitmap;
    }

    /**
     * Redraws the overlay for the new theme; see renderStyle for what it requires.
     */
    @Override
    public void applyProps(ThemeStyle themeStyle) {

        renderStyle(themeStyle);


    }

    /**
     * Clears the waveform state so the next update allocates fresh arrays, and puts the view
     * transform back to neutral. Because setScaleX is overridden, this also resets baseScale to 1.
     */
    @Override
    public void reset() {
        this.waveform = null;
        this.initialized = false;
        this.beatLevel = 1.0f;
        this.direction = true;
        this.pathPoints = null;
        setScaleX(1.0f);
        setScaleY(1.0f);
        setRotation(0.0f);
        invalidate();
    }

    /**
     * Lets the base class handle the frame first, then updates this view's waveform and requests a
     * redraw.
     */
    @Override
    public void updateWave(byte[] waveData, int position) {
        super.updateWave(waveData, position);
        updateWaveform(waveData, position);
    }


    @Override
    public ThemeStyle getTg() {
        return style;
    }

    /**
     * Throws ClassCastException if the view's context is not an AppCompatActivity.
     */
    public AppCompatActivity getact() {
        return (AppCompatActivity) getContext();
    }

    @Override
    public float getscale2() {
        return this.scale2;
    }

    /**
     * Keeps the player and visualizer, reads the frame timing from VisualizerVer1.captureInterval,
     * and learns the track length once the player reports it is prepared.
     */
    @Override
    public void attachPlayer(final MediaPlayer player2, Visualizer visualizer2) {
        this.player = player2;
        this.visualizer = visualizer2;
        this.frameRate = VisualizerVer1.captureInterval;
        player2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {


            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // Whole seconds by integer division, so 185400 ms gives 185; durationSec stays 0
                // until this callback runs.
                VisualizerView2.this.durationSec = player2.getDuration() / 1000;
            }
        });
    }

    /**
     * Stretches the bitmap to exactly width × height without keeping its aspect ratio. The matrix
     * scales about the target centre, and the source is drawn centred there. For example, 500×250
     * into 1000×1000 gives scales 2 and 4, and the source drawn at (250, 375) maps to (0, 0)
     * through (1000, 1000). Flag 2 is FILTER_BITMAP_FLAG, so scaling is smoothed.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float scale2 = ((float) width) / ((float) bitmap.getWidth());
        float scale3 = ((float) height) / ((float) bitmap.getHeight());
        float centerX = ((float) width) / 2.0f;
        float centerY2 = ((float) height) / 2.0f;
        Matrix scale4 = new Matrix();
        scale4.setScale(scale2, scale3, centerX, centerY2);
        Canvas canvas = new Canvas(newBitmap);
        canvas.setMatrix(scale4);
        canvas.drawBitmap(bitmap, (float) (centerX - (bitmap.getWidth() / 2)), (float) (centerY2 - (bitmap.getHeight() / 2)), new Paint(2));
        return newBitmap;
    }

    /**
     * Rebuilds overlayBitmap from a mutable copy of spareBitmap, so spareBitmap must already be
     * set, as setCover does. It paints the theme's background tint, an accent circle and three
     * lines of text onto the copy. The result appears only when drawVisualizer draws it over the
     * disc with hasCover true. labelPaint keeps the title size and colour after this returns.
     */
    public void renderStyle(ThemeStyle theme) {
        this.overlayBitmap = this.spareBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.style = theme;
        Paint background = new Paint();
        background.setAntiAlias(true);

        background.setColor(style.backgroundColor);
        // SRC_ATOP confines the fill to pixels the masked cover already covers, so transparent
        // corners outside the mask stay clear.
        background.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        Canvas canvas = new Canvas(overlayBitmap);
        canvas.save();
        labelPaint.setTextSize(style.titleTextSize);
        labelPaint.setColor(style.titleColor);
        Paint textPaint = new Paint();
        // Starts from labelPaint's settings (alignment, typeface), then overrides colour, style
        // and size for the smaller lines.
        textPaint.set(this.labelPaint);

        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(style.infoTextSize);
        textPaint.setStrokeWidth(3.0f);
        this.tintPaint.setColor(style.circleColor);
        // Covers the lower half of the overlay; the far edges overshoot the bitmap and are
        // clipped.
        canvas.drawRect(0.0f, this.overlayBitmap.getHeight() * 0.5f, this.overlayBitmap.getWidth() * 2, this.overlayBitmap.getHeight() * 2, background);
        // Centred at 1.4 × height with the view radius. For an 855-pixel overlay with radius
        // 427.5, it reaches up to about 769.5, colouring only a band at the bottom.
        canvas.drawCircle(((float) canvas.getWidth()) * 0.5f, ((float) canvas.getHeight()) * 1.4f, this.radius, this.tintPaint);
        canvas.drawText(style.title, ((float) canvas.getWidth()) * 0.5f, ((float) canvas.getHeight()) * 0.96f, this.labelPaint);

        textPaint.setColor(style.subtitleColor);
        canvas.drawText(style.subtitle, ((float) canvas.getWidth()) * 0.5f, ((float) canvas.getHeight()) * 0.6f, textPaint);
        textPaint.setColor(style.captionColor);
        canvas.drawText(style.caption, ((float) canvas.getWidth()) * 0.5f, ((float) canvas.getHeight()) * 0.675f, textPaint);


        canvas.restore();

    }

    /**
     * Returns a new bitmap the size of the source in which the source's pixels survive only where
     * the scaled mask is opaque. The mask is first stretched to the source's size, then the copied
     * source is drawn over it with SRC_IN, which keeps source colour under mask alpha.
     */
    public Bitmap applyMask(Bitmap bitmap, Bitmap mask) {
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap newOutput = scaleBitmap(mask, output.getWidth(), output.getHeight());
        Canvas canvas = new Canvas(newOutput);
        Paint paint = new Paint(1);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(output, 0.0f, 0.0f, paint);
        return newOutput;
    }

    // Shrinks a bar's magnitude: by 10% when large, by 1 when small, to zero otherwise
    public float decay(float v) {
        // Returns a magnitude, never negative: 50 becomes 45, 5 becomes 4, and any value of 1 or
        // less becomes 0.
        if (Math.abs(v) > 10.0f) {
            v = Math.abs(v) - (0.1f * Math.abs(v));
        } else if (Math.abs(v) > 1.0f) {
            v = Math.abs(v) - 1.0f;
        } else {
            v = 0.0f;
        }
        return v;
    }

    /**
     * Scales the canvas by the beat scale around the centre, then, once initialized, strokes 180
     * spike pairs and fills the disc. It then draws the overlay if there is a cover, and finally
     * the progress line, thumb and time labels. Each bar i sits at angle f = -80 + i degrees. Its
     * curve starts just inside the circle at f, bends toward a control point 10° further out by
     * the bar's magnitude, and ends on the circle at f + 30°. Each curve is repeated 180° around,
     * so the ring is symmetric.
     */
    public void drawVisualizer(Canvas canvas, int width, int height, float radius,boolean smallerInstance) {
        Path visualizerPath = new Path();
        // The base circle is part of the same path, so it is stroked with ringPaint together with
        // the spikes.
        visualizerPath.addCircle((float) (width / 2), (float) (height / 2), radius, Path.Direction.CW);
        canvas.scale(this.scale, this.scale, (float) (width / 2), (float) (height / 2));
        if (this.initialized) {
            int i = 0;
            float f = -80.0f;
            while (i < 180) {
                // The primary start point sits 2 px inside the radius, so the spike begins under
                // the disc edge.
                this.pathPoints[(i * 8) + 4] = (float) (((double) (width / 2)) + (((double) (radius - 2.0f)) * Math.cos(Math.toRadians((double) f))));
                this.pathPoints[(i * 8) + 5] = (float) (((double) (height / 2)) + (((double) (radius - 2.0f)) * Math.sin(Math.toRadians((double) f))));
                double cos = (double) (width / 2);
                double cos2 = ((double) ((radius - 2.0f) + Math.abs(this.waveform[i]))) * Math.cos(Math.toRadians((double) (f + 10.0f)));
                this.pathPoints[(i * 8) + 6] = (float) (cos + cos2);
                pathPoints[(i * 8) + 7] = (float) (
                        (((double) (height / 2))+ Math.sin(Math.toRadians((double) (f + 10.0f))) * (((radius - 2.0f) + Math.abs(waveform[i])))));
                visualizerPath.moveTo(this.pathPoints[(i * 8) + 4], this.pathPoints[(i * 8) + 5]);
                // Using the start point as the first control makes the curve leave the circle
                // heading toward the pushed-out control point.
                visualizerPath.cubicTo(this.pathPoints[(i * 8) + 4], this.pathPoints[(i * 8) + 5], this.pathPoints[(i * 8) + 6], this.pathPoints[(i * 8) + 7], (float) (((double) (width / 2)) + (((double) radius) * Math.cos(Math.toRadians((double) (f + 30.0f))))), (float) (((double) (height / 2)) + (((double) radius) * Math.sin(Math.toRadians((double) (f + 30.0f))))));
                // Mirror the same curve on the opposite side of the circle
                this.pathPoints[i * 8] = (float) (((double) (width / 2)) + (((double) radius) * Math.cos(Math.toRadians((double) (f + 180.0f)))));
                this.pathPoints[(i * 8) + 1] = (float) (((double) (height / 2)) + (((double) radius) * Math.sin(Math.toRadians((double) (f + 180.0f)))));
                this.pathPoints[(i * 8) + 2] = (float) (((double) (width / 2)) + (((double) (Math.abs(this.waveform[i]) + radius)) * Math.cos(Math.toRadians((double) (10.0f + f + 180.0f)))));
                this.pathPoints[(i * 8) + 3] = (float) (((double) (height / 2)) + (((double) (Math.abs(this.waveform[i]) + radius)) * Math.sin(Math.toRadians((double) (10.0f + f + 180.0f)))));
                visualizerPath.moveTo(this.pathPoints[i * 8], this.pathPoints[(i * 8) + 1]);
                visualizerPath.cubicTo(this.pathPoints[i * 8], this.pathPoints[(i * 8) + 1], this.pathPoints[(i * 8) + 2], this.pathPoints[(i * 8) + 3], (float) (((double) (width / 2)) + (((double) radius) * Math.cos(Math.toRadians((double) (f + 30.0f + 180.0f))))), (float) (((double) (height / 2)) + (((double) radius) * Math.sin(Math.toRadians((double) (f + 30.0f + 180.0f))))));
                i++;
                f += 1.0f;
            }
            // Strokes the path before the disc is filled, so the disc hides the curves' inner
            // parts and only the parts beyond the radius stay visible.
            canvas.drawPath(visualizerPath, this.ringPaint);
            this.circlePaint.setColor(this.style.discColor);
            // The style change persists in circlePaint, so the progress line below is drawn with
            // the same paint state.
            this.circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            float finalWidth = ((float) width) / 2.0f;
            float finalHeight = ((float) height) / 2.0f;
            canvas.drawCircle(finalWidth, finalHeight, radius, this.circlePaint);
            if (this.hasCover) {
                Bitmap overlay = this.overlayBitmap;
                if (overlay != null) {
                    // Top-left at centre minus radius, so a 2r-square overlay from setCover lines
                    // up with the disc.
                    canvas.drawBitmap(overlay, finalWidth - radius, finalHeight - radius, this.coverPaint);
                }
            }
            // Maps elapsed time linearly from startX to endX: with startX 324, progressWidth 432
            // and durationSec 200, an elapsed count of 50 gives 324 + 50 × 432 / 200 = 432.
            float progress = ((((float) (this.position / (this.frameRate / 1000))) * this.progressWidth) / ((float) this.durationSec)) + this.startX;
            this.circlePaint.setColor(this.style.progressColor);
            canvas.drawLine(this.startX, this.centerY, this.endX, this.centerY, this.circlePaint);
            this.dotPaint.setColor(this.style.thumbColor);
            canvas.drawCircle(progress, this.centerY, 6.0f, this.dotPaint);
            // Elapsed time as zero-padded MM:SS: 125 gives "02:05". Minutes are taken mod 60, so
            // they restart after an hour. The label sits left of the line, slightly below centerY.
            canvas.drawText(
                    new StringBuilder().
                            append(String.format(
                                    Locale.ENGLISH
                                    , "%02d", (this.position
                                            / (this.frameRate / 1000))
                                            / 60
                                            % 60)).append(":").append(String.format(Locale.ENGLISH, "%02d", (this.position / (this.frameRate / 1000)) % 60)).toString(),
                    0.26666668f * ((float) width),
                    this.centerY * 1.0076923f,
                    this.timePaint);


            // Total length in the same MM:SS form, placed right of the line at 73% of the width.
            canvas.drawText(

                    new StringBuilder().append(String.format(Locale.ENGLISH, "%02d", (this.durationSec / 60) % 60)).append(":").append(String.format(Locale.ENGLISH, "%02d", this.durationSec % 60)).toString(),
                    ((float) width) * 0.73f,
                    this.centerY * 1.0076923f,
                    this.timePaint);
            return;
        }
        // Reached only before the first update, when nothing is drawn; it records a box two radii
        // across, adjusted by the view's current scale.
        this.bounds = new RectF(0.0f, 0.0f, (radius * 2.0f) / getScaleY(), (radius * 2.0f) * getScaleX());
    }

    /**
     * Folds one frame of audio bytes into the five-slot bar groups. A group that rose above its
     * stored level is set from the new bytes; otherwise it decays. It then sets the beat scale
     * from the frame's mean energy and invalidates the view so onDraw shows the result. The first
     * call only allocates the arrays. The state it writes is shared with renderToBitmap.
     */
    public void updateWaveform(byte[] waveData, int position) {
        this.position = position;
        this.energySum = 0.0f;
        int i;
        float newValue;
        if (this.initialized) {
            i = 0;
            while (i < waveData.length / 2) {
                // Compares the group's first stored slot, which holds half the centre, with the
                // first byte of the group.
                if (Math.abs(this.waveform[i]) < Math.abs(waveData[i])) {
                    if (i < waveData.length - 5) {
                        if (i > 70) {
                            newValue = (float) (Math.abs(waveData[i]) + Math.abs(waveData[i + 1]) + Math.abs(waveData[i + 2]) + Math.abs(waveData[i + 3]) + Math.abs(waveData[i + 4]));
                            this.energySum += newValue;
                            newValue = Math.max(Math.max(Math.max((float) Math.abs(waveData[i]), (float) Math.abs(waveData[i + 1])), Math.max((float) Math.abs(waveData[i + 2]), (float) Math.abs(waveData[i + 3]))), (float) Math.abs(waveData[i + 4]));
                        } else {
                            newValue = (float) (((double) (2.0f * (((float) (((Math.abs((int) waveData[i]) + Math.abs((int) waveData[i + 3])) + Math.abs((int) waveData[i + 2])) + Math.abs((int) waveData[i + 1])) + ((float) Math.abs((int) waveData[i + 4])))))) / 5.0d);
                        }
                    } else {
                        newValue = 0.0f;
                    }
                    if (i < 180) {
                        // Group shape is 0.5/0.8/1/0.8/0.5 of the value, each slot capped at 127,
                        // as in renderToBitmap.
                        if (newValue > -1.0f) {
                            this.waveform[i] = (float) ((byte) Math.min((int) Math.abs(0.5d * ((double) newValue)), Byte.MAX_VALUE));
                            this.waveform[i + 1] = (float) ((byte) Math.min((int) Math.abs(0.8d * ((double) newValue)), Byte.MAX_VALUE));
                            this.waveform[i + 2] = (float) ((byte) Math.min((int) Math.abs(1.0d * ((double) newValue)), Byte.MAX_VALUE));
                            this.waveform[i + 3] = (float) ((byte) Math.min((int) Math.abs(0.8d * ((double) newValue)), Byte.MAX_VALUE));
                            this.waveform[i + 4] = (float) ((byte) Math.min((int) Math.abs(0.5d * ((double) newValue)), Byte.MAX_VALUE));
                        } else {
                            this.waveform[i] = (float) this.silence;
                            this.waveform[i + 1] = (float) this.silence;
                            this.waveform[i + 2] = (float) this.silence;
                            this.waveform[i + 3] = (float) this.silence;
                            this.waveform[i + 4] = (float) this.silence;
                        }
                    }
                } else {
                    this.waveform[i + 2] = decay(this.waveform[i + 2]);
                    this.waveform[i + 1] = (float) ((byte) ((int) (this.waveform[i + 2] * 0.8f)));
                    this.waveform[i] = (float) ((byte) ((int) (this.waveform[i + 2] * 0.5f)));
                    this.waveform[i + 3] = (float) ((byte) ((int) (this.waveform[i + 2] * 0.8f)));
                    this.waveform[i + 4] = (float) ((byte) ((int) (this.waveform[i + 2] * 0.5f)));
                }
                i += 5;
            }
            // A mean above beatThreshold counts as a beat; below it, the bump eases back to
            // baseScale.
            newValue = this.energySum / ((float) waveData.length);
            if (newValue > this.beatThreshold) {
                if (newValue > this.beatLevel) {
                    this.direction = !this.direction;
                    this.targetScale = this.baseScale + 0.03f;
                    this.scale = this.targetScale;
                }
            } else if (this.targetScale > this.baseScale) {
                this.beatLevel = 1.0f;
                this.targetScale -= 0.005f;
                this.scale = this.targetScale;
            }
        } else {
            this.pathPoints = new float[2880];
            this.waveform = new float[2880];
            this.initialized = true;
        }
        invalidate();
    }

    /**
     * Stretches the bitmap to a diameter-square background that renderToBitmap copies for each
     * frame.
     */
    public void prepareCover(Bitmap bitmap) {
        this.cover2 = scaleBitmap(bitmap, this.diameter, this.diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Applies the extra scale2 zoom about the view centre before the visualizer adds its own
        // beat scale.
        canvas.scale(this.scale2, this.scale2, ((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f);
        // Uses the view's measured size rather than the screen-wide size, which keeps the square
        // from onMeasure centred.
        drawVisualizer(canvas, getWidth(), getHeight(), this.radius,true);
    }

    // Keeps the view square: the height follows the width spec
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice gives the view the same measured height as width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * Masks the bitmap to the shape of a drawable resource and scales it to a 2r square, which
     * becomes spareBitmap. It then marks that a cover exists. If a style is already set, it
     * rebuilds the overlay at once; otherwise the overlay waits for applyProps. spareBitmap must
     * be assigned before renderStyle runs, because renderStyle copies it.
     */
    @Override
    public void setCover(Bitmap bitmap) {
        Bitmap masked = applyMask(bitmap, BitmapFactory.decodeResource(getResources(), R.drawable.i12));
        this.spareBitmap = scaleBitmap(masked, (int) (this.radius * 2.0f), (int) (this.radius * 2.0f));
        this.hasCover = true;
        if (this.style != null) {
            renderStyle(this.style);
            VisualUtils.logDebug("tag has set");
        }
    }

    @Override
    public void setScale2(float scale2) {
        this.scale2 = scale2;
    }

    @Override
    public void setScaleX(float scaleX) {
        // baseScale follows the view's horizontal scale, so beat bumps of 0.03 are added on top of
        // it.
        super.setScaleX(scaleX);
        this.baseScale = scaleX;
    }

    @Override
    public void setTg(ThemeStyle tg) {
        this.style = tg;
    }

    /**
     * Prepares the cover2 background that renderToBitmap needs before it can draw a frame.
     */
    @Override
    public void setbackground(Bitmap bitmap) {
        prepareCover(bitmap);
    }

    /**
     * Stores the style and recolours the spike ring from its waveColor at once; the other colours
     * are read from the style at draw time.
     */
    @Override
    public void setprop(ThemeStyle tg) {
        this.style = tg;
        this.ringPaint.setColor(this.style.waveColor);
    }
}
