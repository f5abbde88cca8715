package calrador.photog.future.ir.visualizer.activity;

import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

class BoardScaleListener implements BaseBoard.ZoomListener {
    final MainVisualizer visualizer;

    BoardScaleListener(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void onScale(float scale) {

        // scale is the change since the last pinch event, so each event grows the current size. For
        // example, size 600 at scale 1.5 gives 900.
        MainVisualizer.getBoard(visualizer).indicator.setSize(MainVisualizer.getBoard(visualizer).indicator.size * scale);
        MainVisualizer.getBoard(visualizer).indicator.setStrokeWidth(MainVisualizer.getBoard(visualizer).indicator.getMinStrokeWidth() * scale);
        MainVisualizer.getBoard(visualizer).indicator.dotRadius *= scale;
    }

    @Override
    public void onScaleEnd() {

    }
}
