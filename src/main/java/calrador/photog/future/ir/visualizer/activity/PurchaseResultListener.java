/*
 * Shows the user the outcome of one shop item's billing flow in an info dialog on the selector
 * activity. A successful purchase is saved in the PurchaseStore. The sku is then sent to the
 * selector's trackListener, which removes the theme from the list and closes the purchase dialog.
 */
package calrador.photog.future.ir.visualizer.activity;

import app.audio.DialogUtils;
import app.billing.BillingManager;
import app.billing.PurchaseStore;
import app.model.ItemInfo;
import app.model.PurchaseItem;
import app.model.ShopItem;

class PurchaseResultListener implements BillingManager.ConnectionListener {
    private final ThemePurchaseDialogCallback parent;
    private final PurchaseStore store;
    private final ShopItem item;


    PurchaseResultListener(ThemePurchaseDialogCallback parent, PurchaseStore store, ShopItem item ) {
        this.parent = parent;
        this.store = store;
        this.item = item;
    }

    @Override
    public void onSetupFinished() {
        DialogUtils.showInfo(parent.selector,"","خرید کنسل شد");
    }

    @Override
    public void onPurchased(PurchaseItem m) {
        DialogUtils.showInfo(parent.selector,m.getProductId(),"خرید با موفقیت انجام شد");
        // The product id and purchase token come from the billing result, and the title comes from
        // the shop item.
        store.addItem(new ItemInfo(m.getProductId(), item.title, m.getPurchaseToken()));
        parent.selector.trackListener.onSelect(item.sku);
    }

    @Override
    public void onFailed(Throwable error) {
        // The empty-string concatenation turns a null error message into the text "null" instead
        // of passing null.
        DialogUtils.showInfo(parent.selector,""+error.getMessage(),"خرید انجام نشد");
    }
}
