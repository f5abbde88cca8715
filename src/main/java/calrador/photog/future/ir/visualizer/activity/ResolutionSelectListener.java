/*
 * Turns the resolution chosen in a spinner into the static scale factors on MainVisualizer. The
 * choice is also written into a one-element array the caller holds, so the caller can read it
 * later.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import app.videoencoder.VisualUtils;

import app.adapter.SpinnerAdapter;

/**
 * ویرایش طول و عرض تصویر
 */
class ResolutionSelectListener implements AdapterView.OnItemSelectedListener {

    /**
     * One-element holder; index 0 receives the selected SpinnerItem value.
     */
    final int[] resolution;

    final ArrayList items;

    final MainVisualizer visualizer;

    ResolutionSelectListener(MainVisualizer mainVisualizer, int[] iArr, ArrayList arrayList) {
        this.visualizer = mainVisualizer;
        this.resolution = iArr;
        this.items = arrayList;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Every item in the list must be a SpinnerItem, or this cast fails.
        this.resolution[0] = ((SpinnerAdapter.SpinnerItem) this.items.get(i)).getValue();
        // Both scales are float divisions by the screen width, which avoids integer truncation.
        // widthScale first passes the value through roundToResolution.
        MainVisualizer.widthScale = (float) VisualUtils.roundToResolution(this.resolution[0]) / VisualUtils.getScreenWidth(this.visualizer);
        // For example, a value of 1080 on a 720-pixel-wide screen gives 1.5.
        MainVisualizer.heightScale = (float) this.resolution[0] / VisualUtils.getScreenWidth(this.visualizer);
        VisualUtils.logDebug("&&&&&&&&&&&&&&&&s " + MainVisualizer.widthScale + "      " + MainVisualizer.sizeScale);
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
