package app.model;

import android.graphics.Bitmap;

import app.animation.AnimationParams;
import app.effect.GlowEffect;
import app.sticker.StickerItem;

import visualizer.shape.ShapeItem;

/**
 * One entry of the editor's list of the board's pictures and shapes: a picture on a sticker layer
 * (kind 0, in shape) or a board shape (kind 1, in legacyShape; see holder.ShapeHolder).
 */
public class ListItem {
    public int kind;
    public StickerItem shape;
    public ShapeItem legacyShape;
    /**
     * The sticker layer the picture is drawn on.
     */
    final GlowEffect layer;

    public ListItem(GlowEffect layer, StickerItem shape) {
        this.kind = 0;
        this.layer = layer;
        this.shape = shape;
    }

    /**
     * When the entry shows and how it moves in.
     */
    public AnimationParams animProps() {
        return kind == 0 ? shape.animation : legacyShape.params.animation;
    }

    /**
     * The picture the entry draws, or null while it has none.
     */
    public Bitmap preview() {
        return kind == 0 ? shape.bitmap : legacyShape.bitmap;
    }

    /**
     * Whether the board draws the entry.
     */
    public boolean isEnabled() {
        return animProps().enabled;
    }

    public void setEnabled(boolean enabled) {
        animProps().enabled = enabled;
    }
}
