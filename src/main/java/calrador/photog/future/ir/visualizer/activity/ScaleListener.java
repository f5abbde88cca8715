/*
 * Resizes one TextItem from board zoom gestures by multiplying its text size by each scale factor,
 * so factors compound: 1.1 then 1.1 leaves it 1.21 times larger.
 */
package calrador.photog.future.ir.visualizer.activity;

import app.visualizer.text.TextItem;

import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

class ScaleListener implements BaseBoard.ZoomListener {
    TextEditorCallbacks parent;
    TextItem textItem;

    ScaleListener(TextEditorCallbacks parent, TextItem textItem) {
        this.parent = parent;
        this.textItem = textItem;
    }

    @Override
    public void onScaleEnd() {


    }

    @Override
    public void onScale(float factor) {
        textItem.style.textSize *= factor;

    }
}
