/*
 * Colour-picker callback that stores the picked colour in the renderer of the board's bitmap
 * layer.
 */
package calrador.photog.future.ir.visualizer.activity;

import app.dialog.ColorPickerDialog;
import app.visualizer2.BaseRenderer;

/**
 * Gives the board's visualizer the picked colour.
 */
class WaveColorListener implements ColorPickerDialog.ColorPickedListener {
    final MainVisualizer visualizer;

    WaveColorListener(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void onColorPicked(int color) {
        BaseRenderer renderer = MainVisualizer.getBoard(visualizer).bitmapLayer;
        renderer.colors.color = color;
        // This is called after the field is set, so the renderer applies the new colour.
        renderer.applyColor();
    }
}
