/*
 * Writes every color the picker reports straight into the given TextItem's style color; nothing
 * else is changed or redrawn here.
 */
package calrador.photog.future.ir.visualizer.activity;

import app.visualizer.text.TextItem;

import app.dialog.ColorPickerDialog;

class ColorChangeListener extends ColorPickerDialog.ColorListener {
    TextEditorCallbacks parent;
    TextItem item;

    ColorChangeListener(TextEditorCallbacks parent, TextItem item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public void onColorChanged(int newColor) {
        item.style.color = newColor;

    }
}
