package app.model;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A font shipped in the assets under typefaces/, with the language its glyphs are for ("fa" or
 * "en"). Fonts given without a language are Persian ones.
 */
public class FontItem {
    public int id;
    public String fontName;
    /**
     * 0 for a font bundled in the assets, the only kind the font lists load.
     */
    public int type;
    public String language;

    public FontItem(int id, String fontName, int type) {
        this(id, fontName, type, "fa");
    }

    public FontItem(int id, String fontName, int type, String language) {
        this.id = id;
        this.fontName = fontName;
        this.type = type;
        this.language = language;
    }

    public Typeface getTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "typefaces/" + fontName);
    }
}
