package app.visualizer.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * How a TextItem's text looks. fontName is a file under assets/typefaces; typeface, once set or
 * loaded from it, is used as it is.
 */
public class TextStyle {
    public int color = Color.WHITE;
    public float textSize = 25;
    public Paint.Align align = Paint.Align.LEFT;
    public String fontName;
    public Typeface typeface;

    /**
     * The typeface to draw with: the one set, else the one of fontName, else the default.
     */
    public Typeface typeface(Context context) {
        if (typeface == null && fontName != null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "typefaces/" + fontName);
        }
        return typeface != null ? typeface : Typeface.DEFAULT;
    }
}
