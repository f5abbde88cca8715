/*
 * Runnable that, when run, passes the captured text to the visualizer's findLyricsFile.
 */
package calrador.photog.future.ir.visualizer.activity;

class ApplyTextTask implements Runnable {
    final MainVisualizer visualizer;
    final String text;

    ApplyTextTask(MainVisualizer visualizer, String text) {
        this.visualizer = visualizer;
        this.text = text;
    }

    @Override
    public void run() {
        visualizer.findLyricsFile(text);
    }
}
