/*
 * Ties the playback seek bar to the player. Every progress change updates the time label and
 * pauses playback once progress, in scaled time, reaches end[0]. A drag turns lyric sync off; on
 * release it turns sync back on and seeks, starting playback first if it was stopped.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.widget.SeekBar;
import android.widget.TextView;

class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
    MainVisualizer owner;
    TextView textView;
    /**
     * A single-slot holder read on each change, so a new end written into end[0] applies without
     * rebuilding the listener.
     */
    float[] end;

    SeekProgressListener(MainVisualizer owner, TextView textView, float[] end) {
        this.owner = owner;
        this.textView = textView;
        this.end = end;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        textView.setText(MainVisualizer.formatTime(progress));
        float rea = progress * (VisualizerVer1.captureInterval / 1000f) / 1000f;
        if (end[0] <= rea) MainVisualizer.getPlayerController(owner).pause();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        MainVisualizer.setSyncLyrics(owner, false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        MainVisualizer.setSyncLyrics(owner, true);

        if (MainVisualizer.getPlayerController(owner).isPlaying()) {
            MainVisualizer.getPlayerController(owner).seekTo(seekBar.getProgress());

        } else {
            MainVisualizer.getPlayerController(owner).start2(false);
            MainVisualizer.getPlayerController(owner).seekTo(seekBar.getProgress());
        }
    }
}
