package app.theme;

import android.content.Context;
import android.graphics.Color;

import java.io.Serializable;

import app.videoencoder.VisualUtils;

/**
 * Colours, texts and text sizes of a version-1 theme. ThemeCatalog builds one per theme, the theme
 * picker passes it to VisualizerVer1 as the "obj" extra, and the app/visualizer3 views and their
 * effects draw with it. It keeps no Context, so it stays serializable. A colour of 0 means that
 * part is off.
 */
public class ThemeStyle implements Serializable {
    /**
     * The three lines on the cover: title along the bottom edge, subtitle (the singer) and caption
     * above it.
     */
    public String title = "";
    public String subtitle = "";
    public String caption = "";
    public float titleTextSize;
    /**
     * Size of the subtitle and caption lines.
     */
    public float infoTextSize;

    public int titleColor = Color.WHITE;
    public int subtitleColor = Color.WHITE;
    public int captionColor = Color.LTGRAY;
    /**
     * Tint over the lower half of the cover, behind the texts.
     */
    public int backgroundColor = Color.argb(128, 0, 0, 0);
    /**
     * The band of a circle across the bottom of the cover.
     */
    public int circleColor = Color.parseColor("#FFB71C1C");
    /**
     * The filled disc behind the cover.
     */
    public int discColor = Color.BLACK;
    public int waveColor = Color.WHITE;
    public int progressColor = Color.WHITE;
    /**
     * The dot that runs along the progress line.
     */
    public int thumbColor = Color.RED;
    /**
     * Paint colour of the effects' pictures; its alpha is the pictures' opacity.
     */
    public int accentColor = Color.WHITE;
    public int shadowColor = Color.BLACK;
    /**
     * Colour of the bars of the wave views (BarWaveView and the BaseWaveView family).
     */
    public int color = Color.WHITE;
    public int index;

    // set by the style sheet of VisualizerVer1
    public int borderColor;
    public int secondBorderColor;
    public int screenColor;
    public int textColor;
    public int barColor;

    // set by ThemeCatalog
    public int ecolor;
    public int scolor;

    /**
     * Pixels per sp, so a size typed in the editor is read in sp like the defaults.
     */
    private final float textScale;

    public ThemeStyle(Context context) {
        textScale = VisualUtils.spToPx(context, 1);
        titleTextSize = 18 * textScale;
        infoTextSize = 14 * textScale;
    }

    /**
     * Sets the title size from the editor's text field, in sp. Text that is not a number, such as
     * an emptied field, leaves the size as it is.
     */
    public void setTextSize(String size) {
        try {
            titleTextSize = Float.parseFloat(size.trim()) * textScale;
        } catch (NumberFormatException e) {
            VisualUtils.logDebug("text size not a number: " + size);
        }
    }

    public void updateBorderColor(int color) {
        borderColor = color;
    }
}
