/*
 * Runnable that, when run, puts the captured bitmap on the visualizer's board through
 * setBitmapFrame, with the flag argument set to true.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.graphics.Bitmap;

class BitmapApplyTask implements Runnable {
    final MainVisualizer visualizer;
    final Bitmap bitmap;

    BitmapApplyTask(MainVisualizer visualizer, Bitmap bitmap) {
        this.visualizer = visualizer;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        MainVisualizer.getBoard(visualizer).setBitmapFrame(bitmap, true);
    }
}
