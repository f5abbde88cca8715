package app.billing.callback;

import android.os.Handler;
import android.os.Looper;

import app.core.UnitResult;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Part of the billing-client stand-in (the store's client library is not served here): the
 * handlers of a connection. The stand-in always connects, so the success handler is called, on
 * the main thread, as soon as it is set, and the others never.
 */
public class ConnectionCallbacks {
    public void connectionSucceed(Function0<UnitResult> callback) {
        new Handler(Looper.getMainLooper()).post(callback::invoke);
    }

    public void connectionFailed(Function1<Throwable, UnitResult> callback) {
    }

    public void disconnected(Function0<UnitResult> callback) {
    }
}
