package app.billing.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import app.billing.entity.PurchaseData;
import app.core.UnitResult;
import kotlin.jvm.functions.Function1;

/**
 * Part of the billing-client stand-in (the store's client library is not served here): the
 * handler of a query of the purchases made, called on the main thread as soon as it is set.
 */
public class SkuQueryResult {
    private final List<PurchaseData> purchases;

    public SkuQueryResult(List<PurchaseData> purchases) {
        this.purchases = purchases;
    }

    public void querySucceed(Function1<List<PurchaseData>, UnitResult> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(purchases));
    }
}
