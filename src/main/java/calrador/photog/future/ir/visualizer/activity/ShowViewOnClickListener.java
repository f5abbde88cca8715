/*
 * Click handler that makes the setting item container visible, looking it up inside the given
 * container rather than in the whole activity.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.view.View;

import calrador.photog.future.ir.visualizer.R;

class ShowViewOnClickListener implements View.OnClickListener {
    final MainVisualizer visualizer;
    final View container;

    ShowViewOnClickListener(MainVisualizer visualizer, View container) {
        this.visualizer = visualizer;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        container.findViewById(R.id.setting_item_container).setVisibility(View.VISIBLE);
    }
}
