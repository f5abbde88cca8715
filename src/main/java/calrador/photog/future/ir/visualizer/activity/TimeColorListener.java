package calrador.photog.future.ir.visualizer.activity;

import app.dialog.ColorPickerDialog;

/**
 * Colours the text of the board's time display with the picked colour.
 */
class TimeColorListener implements ColorPickerDialog.ColorPickedListener {
    final MainVisualizer visualizer;

    TimeColorListener(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void onColorPicked(int color) {
        MainVisualizer.getBoard(visualizer).indicator.setPrimaryColor(color);
    }
}
