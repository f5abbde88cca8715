/*
 * Click handler that hides the lyrics selector container, reaching the activity through the
 * callback's loader; INVISIBLE keeps the container's layout space.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.view.View;

import calrador.photog.future.ir.visualizer.R;

class HideLyricsViewListener implements View.OnClickListener {
    final LyricsOfferCallback callback;

    HideLyricsViewListener(LyricsOfferCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.loader.visualizer.findViewById(R.id.lyrics_selector_container).setVisibility(View.INVISIBLE);
    }
}
