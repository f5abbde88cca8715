/*
 * Sets the stroke thickness of the board's bitmap layer from a seek bar and applies it at once.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.widget.SeekBar;

/**
 * مدیریت رابط کاربری مربوط به کنترل ضخامت
 */
class ThicknessSeekListener implements SeekBar.OnSeekBarChangeListener {

    final MainVisualizer visualizer;

    ThicknessSeekListener(MainVisualizer mainVisualizer) {
        this.visualizer = mainVisualizer;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        if (z) {
            // Values 0 to 8 are ignored, so the layer keeps the last value above 8. Dragging from
            // 12 down to 5 leaves 9 if that was the last value reached. getProgress equals i here.
            if (i > 8) {
                MainVisualizer.getBoard(this.visualizer).bitmapLayer.thickness = seekBar.getProgress();
                MainVisualizer.getBoard(this.visualizer).bitmapLayer.applyThickness();
            }
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
