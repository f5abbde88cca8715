/*
 * Preview click handler that applies the chosen lyrics style by passing the clicked PreviewItem to
 * the board's setupLyrics.
 */
package calrador.photog.future.ir.visualizer.activity;

import app.adapter.PreviewAdapter;

import app.model.PreviewItem;

class LyricsSelectListener implements PreviewAdapter.PreviewClickListener {
    final LyricsPickerClickListener picker;

    LyricsSelectListener(LyricsPickerClickListener picker) {
        this.picker = picker;
    }

    @Override
    public void onItemClick(PreviewItem item) {
        MainVisualizer.getBoard(picker.visualizer).setupLyrics(item);
    }
}
