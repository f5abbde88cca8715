/*
 * Runnable that makes the first lyrics request for the current audio file, with null for the
 * excluded ids. It sends the answer to LyricsOfferCallback, which offers the lyrics before they
 * are applied.
 */
package calrador.photog.future.ir.visualizer.activity;

import java.io.File;

import lyrics.LyricsService;

class LyricsLoaderTask implements Runnable {
    final MainVisualizer visualizer;

    LyricsLoaderTask(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void run() {

        // Requires the addressmu intent extra, because new File throws on a null path.
        LyricsService.fetchLyrics(
                visualizer.appContext,
                MainVisualizer.savedNameOne,
                MainVisualizer.savedNameTwo,
                new File(visualizer.getIntent().getStringExtra("addressmu")).getAbsolutePath(),
                visualizer.durationMs,
                new LyricsOfferCallback(this), null
        );

    }
}
