/*
 * Handles the buttons of the ImageActionDialog shown for a theme that needs a rewarded ad. The
 * link button plays the linked video only while a network is connected. The second button goes
 * straight to the ratio options without an ad. The first button closes the dialog and asks for
 * confirmation before checkAccessAndOpen starts the ad flow.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.audio.ImageActionDialog;
import calrador.photog.future.ir.visualizer.R;
import app.model.ShopItem;
import app.videoencoder.VisualUtils;

class ThemeDialogCallback extends ImageActionDialog.ImageActionListener {
    private final VisualizerThemeSelector selector;
    private final ShopItem item;

    ThemeDialogCallback(VisualizerThemeSelector addSticker, ShopItem item) {
        selector = addSticker;
        this.item = item;
    }

    @Override
    public void onLink(String link) {
        if (VisualUtils.isNetworkConnected(selector)) {
            VisualUtils.showVideoDialog(selector, link);
        } else {
            VisualUtils.showMessageDialog(selector, "لطفا به اینترنت متصل باشید!");
        }
    }


    @Override
    public void onSecond() {
        selector.showExtraOptions(item);
    }

    @Override
    public void onFirst() {

        // The image dialog is closed first so that only the confirmation is on screen.
        selector.purchaseDialog.dismissDialog();
        // The confirmation cannot be dismissed by tapping outside it, so the user must choose one
        // of its two buttons.
        new AlertDialog.Builder(selector).setMessage(R.string.reward)
                .setPositiveButton(R.string.watch_ad, (dialog, which) -> onRetryConfirmed(item, dialog, which))
                .setNegativeButton("لغو", (dialog, which) -> onCancelNoOp(dialog, which)).setCancelable(false).show();
    }

    private void onRetryConfirmed(ShopItem item, DialogInterface dialog, int which) {
        selector.checkAccessAndOpen(item);
    }

    /**
     * Cancelling only closes the confirmation and leaves rewardGranted unchanged.
     */
    private static void onCancelNoOp(DialogInterface dialog, int which) {
    }
}
