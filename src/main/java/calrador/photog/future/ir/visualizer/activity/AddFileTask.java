/*
 * Runnable that, when run, adds the captured file to the visualizer's view model as a new sticker
 * item, built from the file's name and absolute path.
 */
package calrador.photog.future.ir.visualizer.activity;

import java.io.File;

import app.model.StickerItem;

class AddFileTask implements Runnable {
    final MainVisualizer visualizer;
    final File file;

    AddFileTask(MainVisualizer visualizer, File file) {
        this.visualizer = visualizer;
        this.file = file;
    }

    @Override
    public void run() {
        visualizer.viewModel.addSticker(new StickerItem(0, file.getName(), file.getAbsolutePath(), false));
    }
}
