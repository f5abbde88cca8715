/*
 * Robolectric test with native graphics, so drawing writes real pixels. It draws a FallingBoard of
 * one rain flake kind frame by frame onto a 1080 px square bitmap. After chosen numbers of frames
 * it checks the item list: batch size, downward motion, one more batch, loss of the oldest item
 * and an upper bound on y. Last, it checks that the final frame painted something.
 */
package app.falling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import calrador.photog.future.ir.visualizer.R;

/** Falling particles move down every frame, come in new batches and leave at the bottom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FallingBoardTest {

    @Test
    public void particlesFallAndRespawn() {
        Context context = RuntimeEnvironment.getApplication();
        // The rain radio of the particle sheet: 20 a batch, a batch every 10 frames.
        FallingBoard board = new FallingBoard(context, new SnowFlake[]{new SnowFlake(context, R.drawable.rain, 8)},
                new BoardConfig(context, 20, 10, 20));
        Bitmap frame = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);

        board.draw(canvas);
        // A single draw already yields one full batch of 20.
        assertEquals(20, board.items.size());
        List<Float> before = new ArrayList<>();
        for (Object item : board.items) {
            before.add(((FallingItem) item).y);
        }
        board.draw(canvas);
        // Items are compared by index, so this relies on the first 20 keeping their order between
        // frames.
        for (int i = 0; i < 20; i++) {
            assertTrue(((FallingItem) board.items.get(i)).y > before.get(i));
        }

        for (int i = 0; i < 10; i++) {
            board.draw(canvas);
        }
        // Twelve draws in all have added exactly one more batch of 20.
        assertEquals(40, board.items.size());

        FallingItem first = (FallingItem) board.items.get(0);
        // The bitmap is erased before each draw, so it ends up holding only the last frame. The
        // 400 frames give the first item time to leave.
        for (int i = 0; i < 400; i++) {
            frame.eraseColor(0);
            board.draw(canvas);
        }
        assertTrue(!board.items.contains(first));
        assertTrue(board.items.size() > 0);
        for (Object item : board.items) {
            assertTrue(((FallingItem) item).y <= 1500);
        }
        int drawn = 0;
        // Every second pixel is sampled in both directions, a quarter of the frame.
        for (int y = 0; y < 1080; y += 2) {
            for (int x = 0; x < 1080; x += 2) {
                if (frame.getPixel(x, y) != 0) {
                    drawn++;
                }
            }
        }
        assertTrue(drawn > 0);
    }
}
