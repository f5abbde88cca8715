/*
 * Applies a color picked in the dialog to the board's bitmap layer, logging the value first.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.graphics.Color;

import app.dialog.ColorPickerDialog;

import app.videoencoder.VisualUtils;

/**
 * انتخاب رنگ
 */
class ColorSelectCallback extends ColorPickerDialog.ColorListener {

    final MainVisualizer visualizer;

    ColorSelectCallback(MainVisualizer mainVisualizer) {
        this.visualizer = mainVisualizer;
    }

    @Override
    public void onColorSelected(int i) {
        VisualUtils.logDebug("visu_select_color : " + i);
        // The ARGB int goes into both the color holder and the config, and alpha is taken from its
        // top byte. applyColor is called only after these fields are set, so the layer updates
        // from the new values.
        MainVisualizer.getBoard(this.visualizer).bitmapLayer.colors.color = i;
        MainVisualizer.getBoard(this.visualizer).bitmapLayer.config.color = i;
        MainVisualizer.getBoard(this.visualizer).bitmapLayer.config.alpha = Color.alpha(i);
        MainVisualizer.getBoard(this.visualizer).bitmapLayer.applyColor();
    }
}
