package calrador.photog.future.ir.visualizer.activity;

import app.dialog.ColorPickerDialog;

class SizeCListener extends ColorPickerDialog.ColorListener {
    final MainVisualizer visualizer;

    SizeCListener(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void onColorChanged(int color) {
        // The picked color, unchanged, becomes the time indicator's primary color.
        MainVisualizer.getBoard(visualizer).indicator.setPrimaryColor(color);

    }
}
