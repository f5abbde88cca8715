package calrador.photog.future.ir.visualizer.activity;

import app.dialog.ColorPickerDialog;

class SizeDListener extends ColorPickerDialog.ColorListener {
    final MainVisualizer visualizer;

    SizeDListener(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void onColorChanged(int color) {
        // The picked color, unchanged, becomes the time indicator's secondary color.
        MainVisualizer.getBoard(visualizer).indicator.setSecondaryColor(color);

    }
}
