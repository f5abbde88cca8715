/*
 * Moves the top padding of the board's bitmap layer from a seek bar.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.widget.SeekBar;

/**
 * مدیریت رابط کاربری مربوط به کنترل اندازه
 */
class SizeSeekListener implements SeekBar.OnSeekBarChangeListener {

    final MainVisualizer visualizer;

    SizeSeekListener(MainVisualizer mainVisualizer) {
        this.visualizer = mainVisualizer;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Only user drags apply; progress set from code leaves the top padding as it was.
        if (z) {
            MainVisualizer.getBoard(this.visualizer).bitmapLayer.setPadTop(i);
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
