package app.visualizer.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.animation.AnimationParams;
import app.board.BoardConfig;
import app.sticker.StickerItem;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

/**
 * A text on the board: drawn at x, y in its style while its animation's window is open (see
 * RotatableTextOverlay). The tag ("timer", "music_title", "artist" ...) tells the board which
 * text it is; the timer's text is replaced as the song plays.
 */
public class TextItem extends BoardConfig {
    public String text;
    public final TextStyle style = new TextStyle();
    /**
     * 1 for a text the user added, 0 for one of the theme.
     */
    public int kind;
    public int mode;
    public boolean visible = true;
    public boolean rotated;
    public final Effect shadow = new Effect(Color.BLACK);
    public float shadowRadius = 4, shadowDx = 2, shadowDy = 2;
    /**
     * A stroke of outline's colour around the letters.
     */
    public final Effect outline = new Effect(Color.WHITE);
    /**
     * A box behind the text.
     */
    public final Effect background = new Effect(Color.argb(120, 0, 0, 0));
    /**
     * The box the text sits in; the text is clipped to it.
     */
    public StickerItem parent;

    public TextItem(Context context, String text, int x, int y, int kind, AnimationParams animation) {
        super(x, x, y, y, 255, 255, animation);
        this.text = text;
        this.kind = kind;
    }

    public TextStyle getStyle() {
        return style;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSize(int textSize) {
        style.textSize = textSize;
    }

    /**
     * The text's bounds as drawn at the current display scale, around its origin.
     */
    public Rect getBounds(Context context) {
        Paint paint = new Paint();
        paint.setTypeface(style.typeface(context));
        paint.setTextSize(style.textSize * MainVisualizer.sizeScale);
        Rect bounds = new Rect();
        if (text != null) {
            paint.getTextBounds(text, 0, text.length(), bounds);
        }
        return bounds;
    }

    /**
     * Something drawn with the text in a colour of its own, while enabled.
     */
    public static class Effect {
        boolean enabled;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Effect(int color) {
            paint.setColor(color);
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setColor(int color) {
            paint.setColor(color);
        }

        public Paint getPaint() {
            return paint;
        }
    }
}
