/*
 * Click handler for the fetch-lyrics button. It disables and relabels the button, excludes the
 * lyrics shown now, then waits two seconds on a new thread and posts a DownloadTask to the UI
 * thread. If the board has no lyrics, it starts the visualizer's delayed finish instead.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.view.View;
import android.widget.Button;

class FetchButtonClickListener implements View.OnClickListener {
    final MainVisualizer visualizer;

    FetchButtonClickListener(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    private void delayAndRefresh(final View v) {
        try {
            // The two-second sleep runs on the worker thread, so the UI stays responsive;
            // runOnUiThread then hands DownloadTask to the main thread.
            Thread.sleep(2000);
            visualizer.runOnUiThread(new DownloadTask(this, v));
        } catch (InterruptedException error) {
            throw new RuntimeException(error);
        }
    }

    @Override
    public void onClick(final View v) {
        v.setEnabled(false);
        ((Button) v).setText("در حال دریافت ...");
        if (MainVisualizer.getBoard(visualizer).lyrics != null) {
            // skip the currently shown lyrics on the next request
            if (MainVisualizer.getBoard(visualizer).lyrics.currentId != 0) {
                MainVisualizer.getBoard(visualizer).lyrics.excludedIds.add(MainVisualizer.getBoard(visualizer).lyrics.currentId);
            }

            new Thread(() -> {
                delayAndRefresh(v);
            }).start();
        } else {
            visualizer.startDelayedFinish();
        }
    }
}
