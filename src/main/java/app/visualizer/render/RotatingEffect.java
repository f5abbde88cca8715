/*
 * Spins the board's audio overlay around the board centre a little further on each frame, then
 * draws the cover image unrotated in the middle on top of it. The angle lives in a field that
 * reset leaves untouched.
 */
package app.visualizer.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.videoencoder.VisualizerView;
import app.theme.ThemeStyle;

public class RotatingEffect extends Effect {
    Paint paint;
    VisualizerView board;
    int width;
    Context context;
    float angle = 1;

    public RotatingEffect(int width, Context context, Paint paint, VisualizerView board) {
        super(width,context, paint, board);
        this.board = board;
        this.width = width;
        this.context = context;
        this.paint = new Paint();
        this.paint.setColor(Color.RED);

        this.paint.setStyle(Paint.Style.FILL);
        this.board.setX(0);
    }

    @Override
    public void reset() {
    }

    @Override
    public void draw(Canvas canvas, byte[] bytes, int i) {
        canvas.save();
        canvas.rotate(angle, board.getWidth() / 2, board.getHeight() / 2);
        // Adds half a degree per draw call, so every 720 calls turn the overlay through another
        // full circle.
        angle += 0.5f;
        board.drawOverlay(bytes, canvas, board.getWidth(), board.getWidth(), 0);
        // Restoring before the cover keeps the cover out of the rotation. Both cover coordinates
        // use the board width, which centres it on a square board.
        canvas.restore();
        Bitmap cover = board.cover;
        if (cover != null) {
            canvas.drawBitmap(cover, board.getWidth() / 2f - board.cover.getWidth() / 2f, board.getWidth() / 2f - board.cover.getWidth() / 2f, board.titlePaint);
        }
    }

    @Override
    public void applyColors(ThemeStyle t) {
        paint.setColor(t.accentColor);
    }
}
