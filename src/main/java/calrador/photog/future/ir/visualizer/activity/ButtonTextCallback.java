/*
 * Lyrics callback for a repeat fetch. On a real result it re-enables and relabels the fetch
 * button, loads the text into the board's lyrics, records its id and shows a snackbar. On the
 * no404 sentinel it shows a snackbar and relabels the button.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.widget.Button;

import lyrics.LyricsService;

import app.videoencoder.VisualUtils;

class ButtonTextCallback implements LyricsService.LyricsCallback {
    final DownloadTask task;

    ButtonTextCallback(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onLyrics(final String lyrics, final int lyricsId) {

        if (!lyrics.equals("no404")) {
            task.button.setEnabled(true);
            ((Button) task.button).setText("دریافت متن دیگر");
            // currentId is recorded so the next click on the fetch button can add this id to
            // excludedIds.
            MainVisualizer.getBoard(task.clickListener.visualizer).lyrics.setLyrics(lyrics);
            MainVisualizer.getBoard(task.clickListener.visualizer).lyrics.currentId = lyricsId;
            VisualUtils.showSnackbar(MainVisualizer.getBoard(task.clickListener.visualizer), "متن جدید دریافت شد" + lyricsId);
        } else {
            // Only the success branch calls setEnabled(true), so here the button stays disabled.
            VisualUtils.showSnackbar(MainVisualizer.getBoard(task.clickListener.visualizer), "متن دیگری موجود نیست \uD83D\uDE13" + lyricsId);
            ((Button) task.button).setText("متن دیگری وجود ندارد");
        }
    }
}
