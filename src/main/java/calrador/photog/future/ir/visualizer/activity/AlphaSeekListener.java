/*
 * Maps the alpha seek bar directly onto the board's bitmap layer opacity; the other two seek
 * callbacks do nothing.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.widget.SeekBar;

/**
 * تنظیم حد آلفا
 */
class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {

    final MainVisualizer visualizer;

    AlphaSeekListener(MainVisualizer mainVisualizer) {
        this.visualizer = mainVisualizer;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // This runs on every change, from the user or from code. Progress 0 gives 0.02 and 49
        // gives 1.0, so the +1 keeps opacity above zero.
        MainVisualizer.getBoard(this.visualizer).bitmapLayer.opacity = (i + 1) / 50.0f;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
