package app.wave;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.theme.ThemeStyle;
import app.videoencoder.VisualizerView;
import app.wavestyle.AnimationSpeed;
import app.wavestyle.PaintStyle;
import app.wavestyle.PositionGravity;

import calrador.photog.future.ir.visualizer.R;

/**
 * Shared styling state for wave views. Subclasses implement prepare() to set up drawing from these
 * fields.
 */
public abstract class BaseWaveView extends VisualizerView {
    public byte[] rawAudioBytes;
    /**
     * The color to draw the wave (byte array signal).
     */
    protected int color = Color.BLACK;
    /**
     * Type of the paint style
     */
    protected PaintStyle style = PaintStyle.FILL;
    protected PositionGravity gravity = PositionGravity.BOTTOM;
    ThemeStyle themeStyle = null;
    /**
     * Paint object used to draw the wave.
     */
    protected Paint paint;
    protected float strokeWidth = 6f;
    /**
     * The density of the waves to draw.
     */
    protected float density = 0.5f;
    /**
     * The speed of the animation.
     */
    protected AnimationSpeed speed = AnimationSpeed.MEDIUM;
    /**
     * Whether the wave should be animated or not.
     */
    protected boolean animated = true;

    /**
     * Prepares the view so that the wave can be rendered.
     */
    public abstract void prepare();

    public BaseWaveView(Context context) {
        super(context, "lineWave_circle");
        // initAttributes must run before prepare() so that prepare sees the styled values and a
        // non-null paint. themeStyle is still null while prepare runs.
        this.initAttributes(context, null);
        this.prepare();
        themeStyle = new ThemeStyle(context);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // With null attrs, only theme defaults for BaseVisualizer are returned.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.BaseVisualizer,
                0, 0);
        if (attributes != null) {
            if (attributes.length() > 0) {
                try {
                    String st;
                    // Raw indices: 0 color, 1 density, 2 gravity, 3 speed, 4 style, 5 stroke
                    // width.
                    density = attributes.getFloat(1, 0.5f);
                    color = attributes.getColor(0, Color.BLACK);
                    strokeWidth = attributes.getDimension(5, 6f);
                    // A null or empty value keeps the field default. Any value other than
                    // "outline" (ignoring case) selects FILL.
                    if ((st = attributes.getString(4)) == null) {
                    } else if (!st.equals("")) {
                        if (st.toLowerCase().equals("outline")) {
                            style = PaintStyle.OUTLINE;
                        } else {
                            style = PaintStyle.FILL;
                        }
                    }

                    // Only "top" (ignoring case) selects TOP. Any other non-empty value selects
                    // BOTTOM.
                    if ((st = attributes.getString(2)) == null) {
                    } else if (!st.equals("")) {
                        if (st.toLowerCase().equals("top")) {
                            gravity = PositionGravity.TOP;
                        } else {
                            gravity = PositionGravity.BOTTOM;
                        }
                    }

                    if ((st = attributes.getString(3)) == null) {
                    } else if (!st.equals("")) {
                        // An unrecognised non-empty speed falls back to MEDIUM, not to the
                        // previous value.
                        speed = AnimationSpeed.MEDIUM;
                        if (st.toLowerCase().equals("slow")) {
                            speed = AnimationSpeed.SLOW;
                        } else if (st.toLowerCase().equals("fast")) {
                            speed = AnimationSpeed.FAST;
                        }
                    }
                } finally {
                    // Recycled in finally, so the TypedArray is released even if a getter throws.
                    attributes.recycle();
                }
            }
        }

        // Paint object used when drawing the wave on canvas.
        paint = new Paint();

        // paint is always created during construction, even when no attributes were found.
        // setColor, setPaintStyle and setStrokeWidth dereference it.
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);

        if (style == PaintStyle.FILL)
            paint.setStyle(Paint.Style.FILL);
        else
            paint.setStyle(Paint.Style.STROKE);

    }

    @Override
    public Bitmap renderToBitmap(byte[] buffer, int sampleRate, String filePath) {
        return super.renderToBitmap(buffer, sampleRate, filePath);
    }

    @Override
    public void updateWave(byte[] audioData, int sampleRate) {
        // The buffer is stored before delegating so subclass drawing reads the latest data.
        rawAudioBytes = audioData;
        super.updateWave(audioData, sampleRate);
    }

    @Override
    public void setTg(ThemeStyle theme) {
        themeStyle = theme;
        setColor(theme.color);
    }

    @Override
    public void setprop(ThemeStyle theme) {
        themeStyle = theme;
        setColor(theme.color);
    }

    @Override
    public ThemeStyle getTg() {
        return themeStyle;
    }

    /**
     * Sets the speed of the animation.
     *
     * @param speed see {@link AnimationSpeed} for possible constants.
     */
    public void setAnimationSpeed(AnimationSpeed speed) {
        this.speed = speed;
    }

    /**
     * Sets the color to draw the wave (byte array signal).
     *
     * @param color the color to set.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * Sets the density of the waves to draw.
     *
     * @param density the density to set.
     */
    public void setDensity(float density) {
        // The lock is held across both steps, so code synchronized on this view never sees the new
        // density before prepare has run.
        synchronized (this) {
            this.density = density;
            this.prepare();
        }
    }

    /**
     * Sets the paint style to either filled or outline.
     *
     * @param style the style to set. See {@link PaintStyle} for possible values.
     */
    public void setPaintStyle(PaintStyle style) {
        this.style = style;
        paint.setStyle(style == PaintStyle.FILL ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    /**
     * Sets the gravity of the animation (either Top or Bottom).
     *
     * @param gravity see {@link PositionGravity} for possible values.
     */
    public void setPositionGravity(PositionGravity gravity) {
        // Only stored. There is no paint change or invalidate here, unlike setRawAudioBytes.
        this.gravity = gravity;
    }

    /**
     * Sets the raw audio bytes to draw the wave.
     *
     * @param rawAudioBytes the raw audio bytes to set.
     */
    public void setRawAudioBytes(byte[] rawAudioBytes) {
        this.rawAudioBytes = rawAudioBytes;
        this.invalidate();
    }

    /**
     * Sets the stroke width of the wave.
     *
     * @param strokeWidth the stroke width to set.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.paint.setStrokeWidth(strokeWidth);
    }
}
