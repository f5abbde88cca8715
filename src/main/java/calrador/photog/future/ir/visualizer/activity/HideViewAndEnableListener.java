/*
 * Click handler that hides its target view, keeping its layout space, and turns on the
 * lyrics-enabled setting in the shared AppPrefs instance.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.view.View;

import app.audio.AppPrefs;

class HideViewAndEnableListener implements View.OnClickListener {
    final MainVisualizer visualizer;
    final View target;

    HideViewAndEnableListener(MainVisualizer visualizer, View target) {
        this.visualizer = visualizer;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.setVisibility(View.INVISIBLE);
        AppPrefs.instance.setLyricsEnabled(true);
    }
}
