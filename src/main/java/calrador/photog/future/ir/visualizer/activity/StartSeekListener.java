package calrador.photog.future.ir.visualizer.activity;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Start thumb of a range pair. A user move is kept only while this bar stays below rangeSeek.
 * Otherwise it snaps to lastProgress, the last value it held below rangeSeek.
 */
class StartSeekListener implements SeekBar.OnSeekBarChangeListener {
    MainVisualizer owner;
    SeekBar seekBar;
    SeekBar rangeSeek;
    int lastProgress;
    TextView textView;

    StartSeekListener(MainVisualizer owner, SeekBar seekBar, SeekBar rangeSeek, TextView textView, int lastProgress) {
        this.owner = owner;
        this.seekBar = seekBar;
        this.rangeSeek = rangeSeek;
        this.textView = textView;
        this.lastProgress = lastProgress;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (this.seekBar.getProgress() < rangeSeek.getProgress()) {
                textView.setText(MainVisualizer.formatShortTime(progress));
                lastProgress = progress;
            } else {
                // setProgress from code reports fromUser as false, so this reset does not re-enter
                // the check.
                this.seekBar.setProgress(lastProgress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
