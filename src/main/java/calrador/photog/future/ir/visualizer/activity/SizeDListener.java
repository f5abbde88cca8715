package calrador.photog.future.ir.visualizer.activity;

import app.dialog.ColorPickerDialog;

class SizeDListener extends ColorPickerDialog.ColorListener {
    final MainVisualizer visualizer;

    SizeDListener(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void onColorChanged(int color) {
        // Stores the picked color int unchanged as sizeD.
        MainVisualizer.getBoard(visualizer).indicator.setSecondaryColor(color);

    }
}
