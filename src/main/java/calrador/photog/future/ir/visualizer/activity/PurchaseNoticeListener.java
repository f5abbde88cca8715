/*
 * Click handler that only shows an information dialog through DialogUtils, using the activity's
 * appContext; it changes no state.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.view.View;

import app.audio.DialogUtils;

class PurchaseNoticeListener implements View.OnClickListener {
    final MainVisualizer visualizer;

    PurchaseNoticeListener(MainVisualizer visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public void onClick(View v) {
        DialogUtils.showInfo(visualizer.appContext, "هنوز این امکان فعال نشده", "به زودی");

    }
}
