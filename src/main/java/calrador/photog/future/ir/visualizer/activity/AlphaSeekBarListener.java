/*
 * Seek bar listener that sets the static CenterMarker scale from the seek bar; it reacts only to
 * the user's drags, not to progress set in code.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.widget.SeekBar;

import app.marker.CenterMarker;

class AlphaSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MainVisualizer visualizer;

    AlphaSeekBarListener(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Progress is divided by ten, so progress 15 gives a scale of 1.5. The value sits in a
            // static field, so it applies globally.
            CenterMarker.Settings.scale = progress / 10f;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
