/*
 * Seek bar listener that writes every progress change, whether from the user or from code, into
 * spawnExtra of the falling board's config, changing the existing config in place.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.widget.SeekBar;

class FieldSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MainVisualizer visualizer;

    FieldSeekBarListener(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        MainVisualizer.getBoard(visualizer).fallingBoard.getConfig().spawnExtra = progress;

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
