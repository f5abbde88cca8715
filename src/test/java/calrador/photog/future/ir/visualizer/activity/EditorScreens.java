/*
 * Static helpers shared by the MainVisualizer editor tests, each idling Robolectric's paused main
 * looper so posted work runs before the test looks. layout and tool measure the window or the tool
 * strip at fixed sizes, drag replays a seek-bar gesture, and frame and count render the board and
 * sample its pixels. animations walks the board's object graph by reflection to collect every
 * AnimationParams it can reach.
 */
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
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import app.animation.AnimationParams;
import app.model.HomeMenuItem;
import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

/** What the editor tests do to the v2 editor's screen: lay it out, wait, tap tools, draw the board. */
final class EditorScreens {
    private EditorScreens() {
    }

    /**
     * Idles before measuring so pending updates are in the tree, and again after layout so work
     * posted by layout also runs.
     */
    static void layout(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 50 ms for up to 60 s, idling between checks; what names the condition in the
     * timeout message.
     */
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
        // The strip's tool ids live only in the adapter's private items field, read here by
        // reflection; a value with no match returns null without tapping anything.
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
                // A holder exists only for laid-out positions, hence the wide layout above. After
                // the click the whole window is laid out again, and the stage container is
                // returned to signal that a tool was found.
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                layout(activity.getWindow().getDecorView());
                return activity.stageContainer;
            }
        }
        return null;
    }

    /**
     * Replays a touch drag: start, new progress, change with fromUser true, stop. setProgress
     * alone reports fromUser false, so a listener that acts only on user changes needs the
     * explicit call.
     */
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
        // createBitmap rejects a width or height of zero, so a board not yet laid out still gets a
        // 1-by-1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, board.getWidth()), Math.max(1, board.getHeight()), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixels of every fourth row and column that pass the test. */
    static int count(Bitmap bitmap, IntPredicate pixel) {
        int n = 0;
        // Sampling one pixel in 16 keeps counts cheap: a 1080 by 1920 frame tests 270 × 480 =
        // 129,600 pixels.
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
            // PNG is lossless, so the quality of 100 is ignored and every pixel keeps color.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    /** Every AnimationParams that the board's own elements hold, found through the app's objects. */
    static Set<AnimationParams> animations(BaseBoard board) throws IllegalAccessException {
        // Identity sets count distinct objects even where equals would merge them, and seen stops
        // the walk going round cycles.
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<AnimationParams> found = Collections.newSetFromMap(new IdentityHashMap<>());
        // pop takes from the front and add appends to the end, so the walk is breadth-first.
        LinkedList<Object> todo = new LinkedList<>(List.of(board));
        while (!todo.isEmpty()) {
            Object o = todo.pop();
            // Contexts are skipped so the walk never enters the activity or the application.
            if (o == null || !seen.add(o) || o instanceof android.content.Context) {
                continue;
            }
            if (o instanceof AnimationParams) {
                found.add((AnimationParams) o);
            } else if (o instanceof Collection || o instanceof Map) {
                // For maps only the values are walked, not the keys.
                todo.addAll(o instanceof Map ? ((Map<?, ?>) o).values() : (Collection<?>) o);
            } else if (o.getClass().isArray() && !o.getClass().getComponentType().isPrimitive()) {
                for (int i = 0; i < Array.getLength(o); i++) {
                    todo.add(Array.get(o, i));
                }
            } else if (o.getClass().getName().startsWith("app.") || o.getClass().getName().startsWith("calrador.")) {
                for (Class<?> c = o.getClass(); c != View.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (!f.getType().isPrimitive() && !Modifier.isStatic(f.getModifiers())) {
                            f.setAccessible(true);
                            todo.add(f.get(o));
                        }
                    }
                }
            }
        }
        return found;
    }
}
