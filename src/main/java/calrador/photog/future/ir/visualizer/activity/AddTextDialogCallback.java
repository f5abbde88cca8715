/*
 * Handles the text-input dialog for adding a caption. On confirm it builds a TextItem whose
 * animation window comes from the position given at construction, centers it on the board, and may
 * copy style from the last item. It then adds the item, refreshes the adapter and scrolls the list
 * to the new row. Closing the dialog only calls owner.setPlaybackState(true).
 */
package calrador.photog.future.ir.visualizer.activity;

import android.app.Dialog;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.visualizer.text.TextItem;

import app.videoencoder.VisualUtils;

import app.animation.AnimationParams;

import app.adapter.RecordAdapter;

class AddTextDialogCallback implements MainVisualizer.TextInputCallback {
    MainVisualizer owner;
    int position;
    RecordAdapter adapter;
    RecyclerView recyclerView;

    AddTextDialogCallback(MainVisualizer owner, int position, RecordAdapter adapter, RecyclerView recyclerView) {
        this.position = position;
        this.owner = owner;
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    private void scrollToLast(RecyclerView recyclerView) {
        recyclerView.smoothScrollToPosition(MainVisualizer.getBoard(owner).getAllText().size() - 1);
    }

    @Override
    public void onClose() {
        owner.setPlaybackState(true);
    }

    @Override
    public void onConfirm(String string, int position1, Dialog dialog) {
        // The window runs from position - 300 to position + 3000, each scaled by captureInterval /
        // 1000f and then divided by 1000; with that factor written k and position 1300, start is k
        // * 1000 / 1000 = k and end is k * 4300 / 1000 = 4.3k.
        float start = (VisualizerVer1.captureInterval / 1000f) * (position - 300) / 1000f;
        VisualUtils.logDebug("start s" + start + " u " + (VisualizerVer1.captureInterval / 1000f) * (position - 300) / 1000f);
        AnimationParams animationParams = new AnimationParams(start);
        animationParams.setEnd((VisualizerVer1.captureInterval / 1000f) * (position + 3000) / 1000f);
        // position1 from the dialog becomes the animation layer, not a list position.
        animationParams.setLayer(position1);
        TextItem textItem = new TextItem(MainVisualizer.getBoard(owner).getContext(), string, 300,
                (int) (VisualUtils.getScreenWidth(MainVisualizer.getBoard(owner).getContext()) * 0.1f), 1, animationParams);
        // Centers horizontally as half the board width minus half the item's bounds, taking
        // bounds.right as the width.
        textItem.setX((MainVisualizer.getBoard(owner).getWidth() / 2f - textItem.getBounds(owner).right / 2f));
        ArrayList<TextItem> items = MainVisualizer.getBoard(owner).getAllText();
        // New text inherits the style of the last item when the user added it
        if (items.size() > 0 && items.get(items.size() - 1).kind != 0) {
            textItem.style.color = items.get(items.size() - 1).style.color;
            textItem.style.typeface = items.get(items.size() - 1).style.typeface;
            textItem.style.textSize = items.get(items.size() - 1).style.textSize;
        }
        MainVisualizer.getBoard(owner).addText(textItem);
        adapter.notifyDataSetChanged();
        dialog.dismiss();
        // The scroll is posted 200 ms later on this thread's looper, so it runs after
        // notifyDataSetChanged has returned; scrollToLast targets index size - 1 of the board's
        // text list.
        new Handler().postDelayed(() -> scrollToLast(recyclerView), 200);
    }
}
