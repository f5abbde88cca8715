package calrador.photog.future.ir.visualizer.activity;

import app.dialog.ColorPickerDialog;

/**
 * Colours the background of the board's time display with the picked colour.
 */
class TimeBackgroundColorListener implements ColorPickerDialog.ColorPickedListener {
    final MainVisualizer visualizer;

    TimeBackgroundColorListener(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void onColorPicked(int color) {
        MainVisualizer.getBoard(visualizer).indicator.setSecondaryColor(color);
    }
}
