/*
 * Runs after an FFmpeg session finishes and reports the result. On success it shows the
 * VideoDialog for originalMp4, removes originalMp3 and asks the media scanner to index the video;
 * on failure it shows a toast. In both branches only progressDialogs[0] is dismissed, read from
 * the array when run executes rather than when the task is built. It shows Toasts and a dialog, so
 * it has to run on the main thread.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.arthenica.ffmpegkit.FFmpegSession;

import java.io.File;

import app.audio.VideoDialog;

class ExportFinishedTask implements Runnable{
    MainVisualizer owner;
    ProgressDialog[] progressDialogs;
    File originalMp3;
    File originalMp4;
    FFmpegSession session;

    ExportFinishedTask(MainVisualizer owner, FFmpegSession session, File originalMp4, File originalMp3, ProgressDialog[] progressDialogs) {
        this.progressDialogs = progressDialogs;
        this.session = session;
        this.originalMp4 = originalMp4;
        this.originalMp3 = originalMp3;
        this.owner = owner;
    }

    @Override
    public void run() {
        // Only the branch where the session succeeded deletes originalMp3, shows the video
        // dialog and asks the media scanner to index originalMp4.
        if (session.getReturnCode().isValueSuccess()) {
            Toast.makeText(owner, "با موفقیت ساخته شد", Toast.LENGTH_LONG).show();
            new VideoDialog(owner, originalMp4.getAbsolutePath()).show(new PurchaseDialogCallback(this), MainVisualizer.aspectRatio);
            // aspectRatio is static and is reset to 1 only after being passed to show, so the next
            // export starts from 1.
            MainVisualizer.aspectRatio = 1;
            originalMp3.delete();
            owner.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(originalMp4)));
            progressDialogs[0].dismiss();
        } else {
            progressDialogs[0].dismiss();
            Toast.makeText(owner, "خطایی در اتصال صدا رخ داد", Toast.LENGTH_LONG).show();
        }
    }
}
