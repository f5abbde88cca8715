package calrador.photog.future.ir.visualizer.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import app.model.HomeMenuItem;
import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

/** What the editor tests do to the v2 editor's screen: lay it out, wait, tap tools, draw the board. */
final class EditorScreens {
    private EditorScreens() {
    }

    static void layout(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out: " + what, done.getAsBoolean());
    }

    static BaseBoard board(MainVisualizer activity) {
        return MainVisualizer.getBoard(activity);
    }

    /** Taps the tool with the given value in the tool strip; null when the strip does not offer it. */
    @SuppressWarnings("unchecked")
    static View tool(MainVisualizer activity, int value) throws Exception {
        RecyclerView list = activity.findViewById(R.id.toolList);
        java.lang.reflect.Field f = list.getAdapter().getClass().getDeclaredField("items");
        f.setAccessible(true);
        List<HomeMenuItem> items = (List<HomeMenuItem>) f.get(list.getAdapter());
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == value) {
                // Wide enough to lay out every tool at once.
                list.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 20000, 300);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                layout(activity.getWindow().getDecorView());
                return activity.stageContainer;
            }
        }
        return null;
    }

    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The board view drawn into a bitmap, as the preview shows it. */
    static Bitmap frame(MainVisualizer activity) {
        shadowOf(Looper.getMainLooper()).idle();
        BaseBoard board = board(activity);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, board.getWidth()), Math.max(1, board.getHeight()), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixels of every fourth row and column that pass the test. */
    static int count(Bitmap bitmap, IntPredicate pixel) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (pixel.test(bitmap.getPixel(x, y))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** A one-colour picture, as a gallery pick or a saved cover. */
    static File png(File dir, String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File out = new File(dir, name);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
