package calrador.photog.future.ir.visualizer.activity;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Uses the same test as StartSeekListener: this.seekBar must stay below rangeSeek. On failure it
 * resets rangeSeek, not this bar, to lastProgress, the last value rangeSeek held above it.
 */
class EndSeekListener implements SeekBar.OnSeekBarChangeListener {
    MainVisualizer owner;
    SeekBar seekBar;
    SeekBar rangeSeek;
    int lastProgress;
    TextView textView;

    EndSeekListener(MainVisualizer owner, SeekBar seekBar, SeekBar rangeSeek, TextView textView, int lastProgress) {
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
                rangeSeek.setProgress(lastProgress);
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
