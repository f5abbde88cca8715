package app.billing.callback;

import android.os.Handler;
import android.os.Looper;

import app.billing.entity.PurchaseData;
import app.core.UnitResult;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Part of the billing-client stand-in (the store's client library is not served here): the
 * handlers of a purchase flow. The stand-in has no store to buy from, so a purchase never begins
 * or completes: only the flow-failed handler is called, on the main thread, as soon as it is set.
 */
public class PurchaseFlowCallbacks {
    public void purchaseSucceed(Function1<PurchaseData, UnitResult> callback) {
    }

    public void purchaseFinished(Function0<UnitResult> callback) {
    }

    public void purchaseFailed(Function1<Throwable, UnitResult> callback) {
    }

    public void flowFailed(Function1<Throwable, UnitResult> callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.invoke(new IllegalStateException("No store is available in this build to buy from")));
    }

    public void flowBegan(Function0<UnitResult> callback) {
    }
}
