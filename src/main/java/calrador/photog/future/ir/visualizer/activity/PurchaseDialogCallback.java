/*
 * Dialog listener for the export-finished task. Closing the dialog shares the exported MP4 through
 * shareVideoFile, and the action button finishes the owning activity.
 */
package calrador.photog.future.ir.visualizer.activity;

import app.audio.VideoDialog;

class PurchaseDialogCallback extends VideoDialog.VideoListener {
    final ExportFinishedTask task;

    PurchaseDialogCallback(ExportFinishedTask task) {
        this.task = task;
    }

    @Override
    public void onClose() {
        MainVisualizer.shareVideoFile(task.owner, "اشتراک گذاری", task.originalMp4.getAbsolutePath());
    }

    @Override
    public void onAction() {
        task.owner.finish();
    }
}
