/*
 * Robolectric test that sets the static scale, canvas size, capture interval and font list, then
 * builds a SyncTextBoard from a three-line LRC text. It renders the board at chosen song times
 * onto black 1080 px frames. shownWidth measures the span of bright pixels; that span tells
 * whether any line is shown and, by its width, which one, checked against the layer's index.
 */
package app.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.model.FontItem;
import app.visualizer.text2.SyncTextBoard;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

/** A lyrics layer shows the line whose time has come, also after seeking back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LyricsLayerTest {

    /** Width of the bright text drawn at the given song time in ms (50 frames a second). */
    private static int shownWidth(SyncTextBoard layer, int ms) {
        // Milliseconds become frames at 50 a second, so 2000 ms becomes frame 100.
        layer.update(ms * 50 / 1000, 0);
        Bitmap frame = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        layer.draw(new Canvas(frame));
        int left = 1080;
        int right = -1;
        for (int y = 0; y < 1080; y++) {
            for (int x = 0; x < 1080; x++) {
                // On the black frame, a red channel above 200 counts as drawn text.
                if (Color.red(frame.getPixel(x, y)) > 200) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        // The result is -1 when no pixel passed, meaning nothing was shown. Otherwise it is the
        // span in pixels from the leftmost to the rightmost bright pixel.
        return right < 0 ? -1 : right - left;
    }

    @Test
    public void showsTheLineDueAtATime() {
        VisualizerVer1.captureInterval = 50000;
        MainVisualizer.sizeScale = 1f;
        BaseBoard.canvasWidth = 1080;
        BaseBoard.canvasHeight = 1080;
        MainVisualizer.fontList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MainVisualizer.fontList.add(new FontItem(0, "Davat.ttf", 0));
        }
        SyncTextBoard layer = new SyncTextBoard(RuntimeEnvironment.getApplication(),
                "[00:01.00]ii\n[00:04.00]WWWWWWWWWWWW\n[00:07.00]ii\n", 1080, 1080);

        int first = shownWidth(layer, 2000);
        assertEquals(0, layer.index);
        int second = shownWidth(layer, 5000);
        assertEquals(1, layer.index);
        assertTrue(second > 3 * first);
        // 500 ms is before the first timestamp, so nothing is drawn.
        assertEquals(-1, shownWidth(layer, 500));

        // 8000 ms is past 00:07, so the last line, index 2, is due.
        shownWidth(layer, 8000);
        assertEquals(2, layer.index);
        // Seeking back brings back the line due then.
        shownWidth(layer, 2000);
        assertEquals(0, layer.index);
    }
}
