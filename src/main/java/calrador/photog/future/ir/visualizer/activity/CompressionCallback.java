/*
 * Handles the buttons of the dialog shown after a compressed video is written. The action shares
 * the output file through MainVisualizer, and closing dismisses the progress dialog passed in.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.app.ProgressDialog;

import java.io.File;

import app.audio.VideoDialog;

/**
 * انجام عمل پس از فشرده سازی
 */
public final class CompressionCallback extends VideoDialog.VideoListener {

    final VideoCompressor compressor;

    final File file;

    final ProgressDialog dialog;

    CompressionCallback(VideoCompressor videoCompressor, File file, ProgressDialog progressDialog) {
        this.compressor = videoCompressor;
        this.file = file;
        this.dialog = progressDialog;
    }

    @Override
    public void onAction() {
        // Passes the compressor activity, a share title and the output file's absolute path.
        MainVisualizer.shareVideoFile(this.compressor, "اشتراک گذاری", this.file.getAbsolutePath());
    }

    @Override
    public void onClose() {
        this.dialog.dismiss();
    }
}
