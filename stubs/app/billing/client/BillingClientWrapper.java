package app.billing.client;

import android.content.Context;

import androidx.activity.result.ActivityResultRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.billing.callback.ConnectionCallbacks;
import app.billing.callback.DetailsCallbacks;
import app.billing.callback.PurchaseFlowCallbacks;
import app.billing.callback.SkuQueryResult;
import app.billing.entity.PurchaseData;
import app.billing.request.PurchaseRequest;
import app.billing.security.SecurityVerifier;
import app.core.UnitResult;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the store's billing client behind app/billing/BillingManager (the client library
 * is not served here): it connects, knows no items, reports no purchases and never completes a
 * purchase, so every paid theme stays unpaid unless a test set it paid. Each callback object it
 * hands out calls its handlers on the main thread. Only tests call {@link #setPaidForTests}.
 */
public class BillingClientWrapper {
    private static final List<PurchaseData> PAID_FOR_TESTS = new CopyOnWriteArrayList<>();

    public BillingClientWrapper(Context context, SecurityVerifier verifier) {
    }

    /**
     * Called by tests alone (the app never calls it): later purchase queries report this purchase,
     * and a purchase of its product completes with it.
     */
    public static void setPaidForTests(PurchaseData purchase) {
        PAID_FOR_TESTS.add(purchase);
    }

    public Subscription connect(Function1<ConnectionCallbacks, UnitResult> callback) {
        callback.invoke(new ConnectionCallbacks());
        return new Subscription();
    }

    public void purchase(ActivityResultRegistry registry, PurchaseRequest request, Function1<PurchaseFlowCallbacks, UnitResult> callback) {
        PurchaseData paid = null;
        for (PurchaseData data : PAID_FOR_TESTS) {
            if (data.getProductId().equals(request.getProductId())) {
                paid = data;
            }
        }
        callback.invoke(new PurchaseFlowCallbacks(paid));
    }

    public void queryPurchases(Function1<SkuQueryResult, UnitResult> callback) {
        callback.invoke(new SkuQueryResult(new ArrayList<>(PAID_FOR_TESTS)));
    }

    public void queryDetails(List<String> skus, Function1<DetailsCallbacks, UnitResult> callback) {
        callback.invoke(new DetailsCallbacks());
    }
}
