package params;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

/**
 * One layout value for each aspect ratio a board is made in: square, 16:9, and any other ratio.
 */
public class ColorLuma {
    final float square;
    final float tall;
    final float other;

    public ColorLuma(float square, float tall, float other) {
        this.square = square;
        this.tall = tall;
        this.other = other;
    }

    /**
     * The value for MainVisualizer.aspectRatio as it is now.
     */
    public float select() {
        if (MainVisualizer.aspectRatio == 1.0f) {
            return square;
        }
        if (MainVisualizer.aspectRatio == 16f / 9f) {
            return tall;
        }
        return other;
    }
}
