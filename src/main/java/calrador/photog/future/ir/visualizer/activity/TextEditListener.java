/*
 * Applies the edit dialog's result to an existing TextItem: text and size are written on confirm,
 * while closing does nothing and the dialog argument is left untouched.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.app.Dialog;

import app.visualizer.text.TextItem;

class TextEditListener implements MainVisualizer.TextInputCallback {
    TextItem item;
    TextEditorCallbacks parent;

    TextEditListener(TextEditorCallbacks parent, TextItem item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onConfirm(String text, int size, Dialog dialog) {
        item.text = text;
        item.setSize(size);
    }
}
