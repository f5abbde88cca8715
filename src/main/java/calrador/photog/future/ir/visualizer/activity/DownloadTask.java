/*
 * Runnable that asks again for lyrics for the current audio file. It passes the saved names, the
 * path from the addressmu intent extra, the duration and the board's excluded ids, and
 * ButtonTextCallback handles the answer.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.view.View;

import java.io.File;

import lyrics.LyricsService;

class DownloadTask implements Runnable {
    final FetchButtonClickListener clickListener;
    final View button;

    DownloadTask(FetchButtonClickListener clickListener, View button) {
        this.clickListener = clickListener;
        this.button = button;
    }

    @Override
    public void run() {

        // The intent must carry the addressmu extra, because new File throws NullPointerException
        // for a null path.
        LyricsService.fetchLyrics(
                clickListener.visualizer.appContext,
                MainVisualizer.savedNameOne,
                MainVisualizer.savedNameTwo,
                new File(clickListener.visualizer.getIntent().getStringExtra("addressmu")).getAbsolutePath(),
                clickListener.visualizer.durationMs,
                (new ButtonTextCallback(this)), MainVisualizer.getBoard(clickListener.visualizer).lyrics.excludedIds
        );
    }
}
