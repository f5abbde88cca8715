/*
 * Click handler that shows the lyrics style picker inside the container and fills its list with
 * two style previews, each a name plus a drawable. Picking one goes through LyricsSelectListener
 * to the board.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PreviewAdapter;

import java.util.ArrayList;
import java.util.List;

import app.model.PreviewItem;

import calrador.photog.future.ir.visualizer.R;

class LyricsPickerClickListener implements View.OnClickListener {
    final MainVisualizer visualizer;
    final View container;

    LyricsPickerClickListener(MainVisualizer visualizer, View container) {
        this.visualizer = visualizer;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        container.findViewById(R.id.lyrics_picker_item_container).setVisibility(View.VISIBLE);
        RecyclerView rcv = container.findViewById(R.id.lyrics_list);
        // Each click creates a new adapter and item list, which replace any adapter the list had
        // before.
        PreviewAdapter adapter = new PreviewAdapter();
        List<PreviewItem> items = new ArrayList<>();
        items.add(new PreviewItem("LyricsCastFadeOut", R.drawable.lirycs_cat_fade_out));
        items.add(new PreviewItem("SimpleLyricsGoUp", R.drawable.lirycs_simple_go_up));

        adapter.updateList(items);
        adapter.setListener(new LyricsSelectListener(this));
        rcv.setAdapter(adapter);
        // Horizontal and not reversed, so the previews scroll sideways in the order they were
        // added.
        rcv.setLayoutManager(new LinearLayoutManager(visualizer, RecyclerView.HORIZONTAL, false));
    }
}
