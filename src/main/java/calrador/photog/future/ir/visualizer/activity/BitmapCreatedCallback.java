/*
 * Color-selection callback that stores the chosen color as the board's text color and then gives
 * the board a new blank 1080 by 1080 ARGB_8888 bitmap.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.graphics.Bitmap;

import color.ColorSelectCallback;

class BitmapCreatedCallback implements ColorSelectCallback {
    final MainVisualizer visualizer;

    BitmapCreatedCallback(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void onColorSelected(int color, String name) {
        MainVisualizer.getBoard(visualizer).textColor = color;
        // This one bitmap object goes both to the shape manager and into secondBitmap, so both
        // refer to it.
        Bitmap newBitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
        MainVisualizer.getBoard(visualizer).shapeManager.setBitmap(newBitmap, false);
        MainVisualizer.getBoard(visualizer).secondBitmap = newBitmap;
    }
}
