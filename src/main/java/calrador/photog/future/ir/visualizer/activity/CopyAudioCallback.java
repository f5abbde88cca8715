/*
 * Handles the result of a ConverterDialog conversion. On success it closes the dialog and passes
 * the converted path on, both as the intent's "addressmu" extra and to the selector's temp copy,
 * then starts the intent that was already filled. A failure does nothing.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.content.Intent;

import app.audio.ConverterDialog;

class CopyAudioCallback extends ConverterDialog.ConvertCallback {
    private final VisualizerThemeSelector selector;
    private final ConverterDialog d;
    private final Intent i;

    CopyAudioCallback(VisualizerThemeSelector selector, ConverterDialog d, Intent i) {
        this.selector = selector;
        this.d = d;
        this.i = i;
    }

    @Override
    public void onDone(boolean success, String string) {
        if (success) {
            d.dismissDialog();
            i.putExtra("addressmu", string);
            // The temp copy is refreshed from the converted file before the visualizer starts.
            selector.copyToTempFile(string);


            selector.startActivity(i);
        }
    }
}
