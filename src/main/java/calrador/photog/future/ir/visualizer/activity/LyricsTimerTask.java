/*
 * Timer task that reads the player position on each run and, within the selected time window,
 * queues spectrum frames. Once the end is reached, it stops playback and loading, marks playback
 * done and cancels its own timer.
 */
package calrador.photog.future.ir.visualizer.activity;

import java.util.TimerTask;

import app.videoencoder.VisualUtils;

class LyricsTimerTask extends TimerTask {
    final MainVisualizer visualizer;
    final int[] position;

    LyricsTimerTask(MainVisualizer visualizer, int[] position) {
        this.visualizer = visualizer;
        this.position = position;
    }

    @Override
    public void run() {


        // position is a one-element array, so whoever created this task shares the latest position
        // with it.
        position[0] = MainVisualizer.getPlayerController(visualizer).getPosition();
        // record a spectrum frame while inside the selected range, stop once the end is reached
        if (MainVisualizer.isLoadingState(visualizer) && position[0] >= MainVisualizer.getStartTime(visualizer) && position[0] < MainVisualizer.endMillis && MainVisualizer.getPlayerController(visualizer).isPlaying()) {


            MainVisualizer.getPendingFrames(visualizer).add(visualizer.spectrumData.clone());
        } else if (position[0] >= MainVisualizer.endMillis - 150) {
            VisualUtils.logDebug("end timer");
            MainVisualizer.getPlayerController(visualizer).pause();
            MainVisualizer.setLoading(visualizer, false);
            MainVisualizer.setPlaybackDone(visualizer, true);
            // Cancelling the timer comes last, after the state is marked done, and ends all
            // further runs of this task.
            MainVisualizer.getTimer(visualizer).cancel();

        }


    }
}
