/*
 * Flare selection callback that copies the board's current sticker with the chosen resource id and
 * adds the copy to the board. If the board has no current sticker, it does nothing.
 */
package calrador.photog.future.ir.visualizer.activity;

import app.adapter.FlareAdapter;

import app.sticker.StickerItem;

import app.videoencoder.VisualUtils;

class ProgressCallback implements FlareAdapter.FlareSelectListener {
    final MainVisualizer visualizer;

    ProgressCallback(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void onFlareSelected(int resId) {
        VisualUtils.logInt(resId);
        if (MainVisualizer.getBoard(visualizer).viewModel != null) {
            StickerItem orig = MainVisualizer.getBoard(visualizer).viewModel;
            // The copy is built from orig and resId, and only the copy is added; orig is left as
            // it is.
            StickerItem item = MainVisualizer.getBoard(visualizer).copyBitmapItem(orig, resId);
            // The copy goes to the text manager when it has items, otherwise to the sticker layer.
            if (MainVisualizer.getBoard(visualizer).textManager.getSceneTexts().size() > 0) {
                MainVisualizer.getBoard(visualizer).textManager.addSticker(item);
            } else {
                // The item's own tag is the key given to glowEffect.
                MainVisualizer.getBoard(visualizer).glowEffect.add(item, item.getTag());

            }
        }
    }
}
