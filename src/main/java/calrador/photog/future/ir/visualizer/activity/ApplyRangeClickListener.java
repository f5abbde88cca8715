/*
 * Commits a start/end range chosen on two seek bars into an AnimationParams and closes the dialog
 * holding them.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import app.audio.TimeScaler;

import app.animation.AnimationParams;

class ApplyRangeClickListener implements View.OnClickListener {
    MainVisualizer owner;
    AnimationParams animationParams;
    SeekBar startSeekBar;
    SeekBar endSeekBar;
    Dialog dialog;

    ApplyRangeClickListener(MainVisualizer owner, AnimationParams animationParams, SeekBar startSeekBar, SeekBar endSeekBar, Dialog dialog) {
        this.owner = owner;
        this.animationParams = animationParams;
        this.startSeekBar = startSeekBar;
        this.endSeekBar = endSeekBar;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Seek bar progress is in TimeScaler units and is converted to milliseconds before
        // storing; both values are written as read, and dismiss comes after both writes.
        animationParams.start = TimeScaler.INSTANCE.unitsToMs(startSeekBar.getProgress());
        animationParams.end = TimeScaler.INSTANCE.unitsToMs(endSeekBar.getProgress());
        dialog.dismiss();

    }
}
