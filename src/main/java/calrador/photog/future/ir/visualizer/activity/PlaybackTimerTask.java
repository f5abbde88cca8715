/*
 * Timer tick that drives the visualizer during playback. It reads the player position, moves the
 * progress bar, pushes the latest spectrumData into the board's layers, and updates the board's
 * timer and indicator in scaled time. It then posts a label update to the UI thread. Work before
 * the post runs on the Timer thread, only refreshTime goes through runOnUiThread, and nothing
 * happens until the board exists.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.widget.TextView;

import java.util.TimerTask;

import app.videoencoder.VisualUtils;

class PlaybackTimerTask extends TimerTask {
    MainVisualizer owner;
    TextView timeView;

    PlaybackTimerTask(MainVisualizer mainVisualizer, TextView timeView) {
        this.owner = mainVisualizer;
        this.timeView = timeView;
    }
    private void refreshTime(TextView timeView, int pos) {
        MainVisualizer.getBoard(owner).invalidate();
        if (MainVisualizer.isCanSeek(owner)) {
            // The label is written only when isCanSeek returns true.
            timeView.setText(MainVisualizer.formatTime(pos));
        }
    }

    @Override
    public void run() {
        if (MainVisualizer.getBoard(owner) != null) {
            int pos = MainVisualizer.getPlayerController(owner).getPosition();
            if (MainVisualizer.getPlayerController(owner).isPlaying() && MainVisualizer.isCanSeek(owner))
                MainVisualizer.getProgressBar(owner).setProgress(pos);
            try {
                // A failure in the bitmap layer is logged and skipped, so the overlay, timer and
                // indicator updates below still run.
                MainVisualizer.getBoard(owner).bitmapLayer.update(owner.spectrumData);
            } catch (Exception err) {
                VisualUtils.logDebug("fatal :" + err.getMessage());
            }
            if (MainVisualizer.getBoard(owner).overlayLayer != null)
                MainVisualizer.getBoard(owner).overlayLayer.update(owner.spectrumData);
            // pos is turned into board time as (captureInterval / 1000) * pos / 1000; the
            // indicator takes endSeconds times the same factor as its upper bound.
            MainVisualizer.getBoard(owner).updateTimer(0, (VisualizerVer1.captureInterval / 1000) * pos / 1000);
            MainVisualizer.getBoard(owner).indicator.setRange(MainVisualizer.endSeconds * (VisualizerVer1.captureInterval / 1000), (VisualizerVer1.captureInterval / 1000) * pos / 1000, 0);
            owner.runOnUiThread(() -> refreshTime(timeView, pos));
        }
    }
}
