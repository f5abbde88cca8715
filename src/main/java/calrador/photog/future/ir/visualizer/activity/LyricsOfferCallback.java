/*
 * Lyrics callback for the first fetch. When lyrics arrive, it shows the selector container and
 * wires one button to dismiss it and another to apply the lyrics. For the no404 sentinel, nothing
 * is shown or changed.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.view.View;

import lyrics.LyricsService;

import calrador.photog.future.ir.visualizer.R;

import app.videoencoder.VisualUtils;

class LyricsOfferCallback implements LyricsService.LyricsCallback {
    final LyricsLoaderTask loader;

    LyricsOfferCallback(LyricsLoaderTask loader) {
        this.loader = loader;
    }

    /**
     * Applying the lyrics hides the selector, sets up the board's lyrics from the text, then keeps
     * the text and records its id on the board's lyrics.
     */
    private void showLyrics(String lyrics, int lyricsId, View v) {
        loader.visualizer.findViewById(R.id.lyrics_selector_container).setVisibility(View.INVISIBLE);
        MainVisualizer.getBoard(loader.visualizer).setupLyrics(lyrics);
        MainVisualizer.getBoard(loader.visualizer).lyricsText = lyrics;
        MainVisualizer.getBoard(loader.visualizer).lyrics.currentId = lyricsId;
        VisualUtils.logInt(lyricsId);
    }

    @Override
    public void onLyrics(final String lyrics, final int lyricsId) {

        // "no404" means no lyrics were found
        if (!lyrics.equals("no404")) {
            loader.visualizer.findViewById(R.id.lyrics_selector_container).setVisibility(View.VISIBLE);
            loader.visualizer.findViewById(R.id.hide_lyrics_selector).setOnClickListener(new HideLyricsViewListener(this));
            // The lambda captures this result's text and id, so each new result rebinds the add
            // button to its own lyrics.
            loader.visualizer.findViewById(R.id.add_lyrics).setOnClickListener(v -> showLyrics(lyrics, lyricsId, v));


        }


    }
}
