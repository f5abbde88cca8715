/*
 * Handles the buttons of the purchase dialog for one shop item through the VisualizerThemeSelector
 * it was built with, which is also the Context of every dialog it opens. A preview link opens in a
 * video dialog only while the network is up. The first button opens the item through the selector,
 * then closes the selector's purchase dialog. The second button asks the selector for extra
 * options. The default button shows a confirming AlertDialog, and only its positive button starts
 * the purchase.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.audio.ImageActionDialog;
import app.billing.PurchaseStore;
import app.model.ShopItem;
import app.videoencoder.VisualUtils;

class ThemePurchaseDialogCallback extends ImageActionDialog.ImageActionListener {
     final VisualizerThemeSelector selector;
     final ShopItem item;
     final PurchaseStore store;

    ThemePurchaseDialogCallback(VisualizerThemeSelector addSticker, ShopItem item, PurchaseStore store) {
        selector = addSticker;
        this.item = item;
        this.store = store;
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
        selector.checkAccessAndOpen(item);
        selector.purchaseDialog.dismissDialog();
    }

    @Override
    public void onDefault() {
        // The wording depends only on whether the item has a link. Both texts lead to the same two
        // buttons.
        String text = item.getLink()!=null? "دقت فرمایید لطفا قبل از خرید حتما بقیه تم ها را تست کنید تا مطمئن شوید ویژوالایزر فارسی با موبایل شما سازگار است یا خیر همچنین می توانید با کلیک روی پیشنمایش از کیفیت تم مطلع شوید"+"  سپس خرید فرمایید ":
                "دقت فرمایید لطفا قبل از خرید حتما بقیه تم ها را تست کنید تا مطمئن شوید ویژوالایزر فارسی با موبایل شما سازگار است یا خیر همچنین می توانید با مشاهده تم در پیج اینستاگرام سازنده از کیفیت تم مطلع شوید"+"  سپس خرید فرمایید ";
        new AlertDialog.Builder(selector).setMessage(text)
                .setTitle("حتما بخوانید")
                .setPositiveButton("خرید", (dialog, which) -> onPurchaseConfirmed(item, store, dialog, which))
                .setNegativeButton("کنسل", (dialog, which) -> onCancelPurchase(dialog, which)).show();
    }

    private void onPurchaseConfirmed(ShopItem item, PurchaseStore store, DialogInterface dialog, int which) {
            selector.billingClient.startPurchase(item.sku, "Dariush");
            // The PurchaseResultListener built from this callback, the store and the item replaces
            // whatever listener the billing client held.
            selector.billingClient.listener=(new PurchaseResultListener(this,store,item));
    }

    private static void onCancelPurchase(DialogInterface dialog, int which) {
    }
}
