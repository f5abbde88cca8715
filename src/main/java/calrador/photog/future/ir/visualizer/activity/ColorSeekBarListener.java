/*
 * Seek bar listener that tints the board's blurred renderer with black, using the progress as
 * alpha, and turns the tint off at zero; it reacts only to user changes.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.graphics.Color;
import android.widget.SeekBar;

import app.visualizer.BlurredBitmapRenderer;

class ColorSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MainVisualizer visualizer;

    ColorSeekBarListener(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
        // The shape manager is cast to BlurredBitmapRenderer, so it must be one. Progress is used
        // directly as the alpha of black. For example, 128 gives black at about half opacity, and
        // Color.argb takes alpha from 0 to 255.
        if (progress > 0 && fromUser) {
            ((BlurredBitmapRenderer) MainVisualizer.getBoard(visualizer).shapeManager).setPrimaryEnabled(true);
            ((BlurredBitmapRenderer) MainVisualizer.getBoard(visualizer).shapeManager).setPrimaryColor(Color.argb(progress, 0, 0, 0));
        } else if (progress == 0 && fromUser) {
            ((BlurredBitmapRenderer) MainVisualizer.getBoard(visualizer).shapeManager).setPrimaryEnabled(false);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar s) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar s) {
    }
}
