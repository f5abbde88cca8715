package app.billing.client;

import android.content.Context;

import androidx.activity.result.ActivityResultRegistry;

import java.util.ArrayList;
import java.util.List;

import app.billing.callback.ConnectionCallbacks;
import app.billing.callback.DetailsCallbacks;
import app.billing.callback.PurchaseFlowCallbacks;
import app.billing.callback.SkuQueryResult;
import app.billing.request.PurchaseRequest;
import app.billing.security.SecurityVerifier;
import app.core.UnitResult;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the store's billing client behind app/billing/BillingManager (the client library
 * is not served here): it connects, knows no items, reports no purchases and never completes a
 * purchase, so every paid theme stays unpaid. Each callback object it hands out calls its
 * handlers on the main thread.
 */
public class BillingClientWrapper {
    public BillingClientWrapper(Context context, SecurityVerifier verifier) {
    }

    public Subscription connect(Function1<ConnectionCallbacks, UnitResult> callback) {
        callback.invoke(new ConnectionCallbacks());
        return new Subscription();
    }

    public void purchase(ActivityResultRegistry registry, PurchaseRequest request, Function1<PurchaseFlowCallbacks, UnitResult> callback) {
        callback.invoke(new PurchaseFlowCallbacks());
    }

    public void queryPurchases(Function1<SkuQueryResult, UnitResult> callback) {
        callback.invoke(new SkuQueryResult(new ArrayList<>()));
    }

    public void queryDetails(List<String> skus, Function1<DetailsCallbacks, UnitResult> callback) {
        callback.invoke(new DetailsCallbacks());
    }
}
