package app.clip;

import android.graphics.Path;
import android.graphics.RectF;

import app.effect.ShadowEffect;
import app.sticker.StickerItem;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

/**
 * The outlines that stickers are clipped to, drawn at the sticker's place on the board.
 */
public final class ClipPaths {

    private ClipPaths() {
    }

    /** Corner radii for a rounded rectangle, in Path order: top-left, top-right, bottom-right, bottom-left. */
    public static float[] roundedCorners(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        return new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
    }

    /**
     * The outline of shape (see ShadowEffect) at the item's position, width by height. Sizes not
     * yet scaled are multiplied by the display scale, as the position always is.
     */
    public static Path createClipPath(int shape, float[] radii, StickerItem item, float height, float width, boolean scaled) {
        float scale = MainVisualizer.sizeScale;
        float left = item.x * scale;
        float top = item.y * scale;
        float w = scaled ? width : width * scale;
        float h = scaled ? height : height * scale;
        RectF bounds = new RectF(left, top, left + w, top + h);
        float radius = item.shadow == null ? 0 : item.shadow.radius * scale;
        Path path = new Path();
        if (radii != null) {
            path.addRoundRect(bounds, radii, Path.Direction.CW);
        } else if (shape == 2) {
            path.addRect(bounds, Path.Direction.CW);
        } else if (shape == 3) {
            path.addOval(bounds, Path.Direction.CW);
        } else if (shape == 4) {
            path.addRoundRect(bounds, new float[]{radius, radius, 0, 0, radius, radius, 0, 0}, Path.Direction.CW);
        } else {
            path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        }
        return path;
    }

    /** The outline of the item's own shape and size. */
    public static Path getClipPath(StickerItem item) {
        ShadowEffect shadow = item.shadow;
        if (shadow != null && shadow.clipPath != null) {
            return shadow.clipPath;
        }
        return createClipPath(shadow == null ? 1 : shadow.shape, shadow == null ? null : shadow.radii, item, item.height, item.width, false);
    }
}
