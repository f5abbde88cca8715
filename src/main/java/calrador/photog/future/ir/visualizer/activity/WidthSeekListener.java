/*
 * Moves the left padding of the board's bitmap layer from a seek bar.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.widget.SeekBar;

/**
 * مدیریت رابط کاربری مربوط به کنترل عرض
 */
class WidthSeekListener implements SeekBar.OnSeekBarChangeListener {

    final MainVisualizer visualizer;

    WidthSeekListener(MainVisualizer mainVisualizer) {
        this.visualizer = mainVisualizer;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Acts on user drags only; progress set from code leaves the left padding as it was. For
        // example, dragging to 40 calls setPadLeft(40).
        if (z) {
            MainVisualizer.getBoard(this.visualizer).bitmapLayer.setPadLeft(i);
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
