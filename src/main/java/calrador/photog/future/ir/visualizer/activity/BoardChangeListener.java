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
    public void onReset() {
    }

    @Override // calrador.photog.future.ir.visualizer.ver2.BaseBoard.ZoomListener
    public void onScaleChanged(float f2) {
        MainVisualizer.getBoard(this.visualizer).stage.redraw((int) MainVisualizer.getBoard(this.visualizer).stage.style.width, (int) MainVisualizer.getBoard(this.visualizer).stage.style.height, MainVisualizer.getBoard(this.visualizer).stage.style.size * f2, MainVisualizer.getBoard(this.visualizer).stage.thickness);
    }
}
