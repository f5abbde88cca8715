package calrador.photog.future.ir.visualizer.activity;

import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

class BoardScaleListener implements BaseBoard.ZoomListener {
    final MainVisualizer visualizer;

    BoardScaleListener(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void onScale(float scale) {

        // Width comes from the base size, so repeated zoom events do not compound. For example,
        // base 1080 at scale 1.5 gives 1620.
        MainVisualizer.getBoard(visualizer).displayParams.setWidth((int) (MainVisualizer.getBoard(visualizer).sizeConfig.baseWidth * scale));
        MainVisualizer.getBoard(visualizer).displayParams.setHeight(MainVisualizer.getBoard(visualizer).sizeConfig.getBaseHeight() * scale);
        MainVisualizer.getBoard(visualizer).displayParams.height *= scale;
    }

    @Override
    public void onScaleEnd() {

    }
}
