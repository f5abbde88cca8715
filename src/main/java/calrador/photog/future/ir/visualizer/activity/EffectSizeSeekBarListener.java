/*
 * Rebuilds the board's falling-sprite effect when the user releases the size seek bar, not while
 * the bar is being dragged. Each rebuild creates a new set of SnowFlake sprites at the chosen size
 * and replaces the whole FallingBoard, keeping its spawn settings. The check box picks how the
 * size is passed. When checked, the progress goes in as one size argument. When unchecked, 0 goes
 * in that place, followed by the progress and the progress plus four dp. The first sprite's kind
 * decides whether sprites are rebuilt one by one from resource ids or loaded again by name.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.widget.CheckBox;
import android.widget.SeekBar;

import app.falling.BoardConfig;
import app.falling.FallingBoard;

import app.falling.SnowFlake;

import app.videoencoder.VisualUtils;

class EffectSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MainVisualizer visualizer;
    final CheckBox checkBox;

    EffectSizeSeekBarListener(MainVisualizer visualizer, CheckBox checkBox) {
        this.visualizer = visualizer;
        this.checkBox = checkBox;
    }

    @Override
    public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {


    }

    @Override
    public void onStartTrackingTouch(SeekBar s) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar s) {
        // At progress 0 the effect is left as it is.
        if (s.getProgress() > 0) {
            if (checkBox.isChecked()) {

                // Requires at least one sprite, since sprites[0] is read. Kind 2 rebuilds each
                // sprite from its own resId. Other kinds recreate all sprites from the first
                // sprite's name.
                if (MainVisualizer.getBoard(visualizer).fallingBoard.sprites[0].kind == 2) {
                    SnowFlake[] flakes2 = new SnowFlake[MainVisualizer.getBoard(visualizer).fallingBoard.sprites.length];
                    for (int i = 0; i < MainVisualizer.getBoard(visualizer).fallingBoard.sprites.length; i++) {
                        int resId = MainVisualizer.getBoard(visualizer).fallingBoard.sprites[i].resId;
                        flakes2[i] = new SnowFlake(visualizer, resId, s.getProgress());
                    }
                    // The existing config object is reused, so the spawn settings carry over by
                    // reference.
                    MainVisualizer.getBoard(visualizer).fallingBoard = new FallingBoard(visualizer, flakes2, MainVisualizer.getBoard(visualizer).fallingBoard.getConfig());

                } else {
                    SnowFlake[] sps = SnowFlake.load(visualizer, MainVisualizer.getBoard(visualizer).fallingBoard.sprites[0].name, s.getProgress(), 0, 0);
                    // A new BoardConfig is built from the old spawnCount, spawnInterval and
                    // spawnExtra, so the values carry over but the object does not.
                    MainVisualizer.getBoard(visualizer).fallingBoard = new FallingBoard(visualizer, sps, new BoardConfig(visualizer, MainVisualizer.getBoard(visualizer).fallingBoard.getConfig().spawnCount, MainVisualizer.getBoard(visualizer).fallingBoard.getConfig().spawnInterval, MainVisualizer.getBoard(visualizer).fallingBoard.getConfig().spawnExtra));

                }
            } else {

                if (MainVisualizer.getBoard(visualizer).fallingBoard.sprites[0].kind == 2) {
                    SnowFlake[] flakes2 = new SnowFlake[MainVisualizer.getBoard(visualizer).fallingBoard.sprites.length];
                    for (int i = 0; i < MainVisualizer.getBoard(visualizer).fallingBoard.sprites.length; i++) {
                        int resId = MainVisualizer.getBoard(visualizer).fallingBoard.sprites[i].resId;
                        // Unchecked mode passes 0 as the first size argument, then the progress
                        // and the progress plus four dp in pixels. For example, progress 20 on a
                        // screen where 4 dp is 12 px gives 0, 20 and 32.
                        flakes2[i] = new SnowFlake(visualizer, resId, 0, s.getProgress(), (s.getProgress() + (int) VisualUtils.dpToPx(4.0F)));
                    }
                    MainVisualizer.getBoard(visualizer).fallingBoard = new FallingBoard(visualizer, flakes2, MainVisualizer.getBoard(visualizer).fallingBoard.getConfig());
                } else {
                    // Same three size arguments as the kind 2 branch, but all sprites are loaded
                    // from the first sprite's name.
                    SnowFlake[] flakes3 = SnowFlake.load(visualizer, MainVisualizer.getBoard(visualizer).fallingBoard.sprites[0].name, 0, s.getProgress(), s.getProgress() + (int) VisualUtils.dpToPx(4.0F));
                    MainVisualizer.getBoard(visualizer).fallingBoard = new FallingBoard(visualizer, flakes3, new BoardConfig(visualizer, MainVisualizer.getBoard(visualizer).fallingBoard.getConfig().spawnCount, MainVisualizer.getBoard(visualizer).fallingBoard.getConfig().spawnInterval, MainVisualizer.getBoard(visualizer).fallingBoard.getConfig().spawnExtra));
                }

            }
            VisualUtils.logDebug("effect size changed to " + s.getProgress());

        }

    }
}
