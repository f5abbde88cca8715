/*
 * Rescales the board's bitmap layer whenever the board reports a zoom step. Width, height and
 * thickness stay as configured; only the stroke size is multiplied.
 */
package calrador.photog.future.ir.visualizer.activity;

import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

/**
 * تنظیم اندازه قلم برای هر تغییر زوم صفحه
 */
class BoardChangeListener implements BaseBoard.ZoomListener {

    final MainVisualizer visualizer;

    BoardChangeListener(MainVisualizer mainVisualizer) {
        this.visualizer = mainVisualizer;
    }

    @Override // calrador.photog.future.ir.visualizer.ver2.BaseBoard.ZoomListener
    public void onScaleEnd() {
    }

    @Override // calrador.photog.future.ir.visualizer.ver2.BaseBoard.ZoomListener
    public void onScale(float f2) {
        // With size 10 and factor 1.5, redraw receives 15. Width and height are truncated to int
        // before the call.
        MainVisualizer.getBoard(this.visualizer).bitmapLayer.redraw((int) MainVisualizer.getBoard(this.visualizer).bitmapLayer.config.width, (int) MainVisualizer.getBoard(this.visualizer).bitmapLayer.config.height, MainVisualizer.getBoard(this.visualizer).bitmapLayer.config.size * f2, MainVisualizer.getBoard(this.visualizer).bitmapLayer.thickness);
    }
}
