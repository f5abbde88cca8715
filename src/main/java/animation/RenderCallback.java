package animation;

import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

/**
 * Asks a board to draw again; it may run on any thread.
 */
public class RenderCallback implements Runnable {
    final BaseBoard board;

    public RenderCallback(BaseBoard board) {
        this.board = board;
    }

    @Override
    public void run() {
        board.postInvalidate();
    }
}
