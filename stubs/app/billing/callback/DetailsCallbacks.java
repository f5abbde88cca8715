package app.billing.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.billing.entity.DetailsData;
import app.core.UnitResult;
import kotlin.jvm.functions.Function1;

/**
 * Part of the billing-client stand-in (the store's client library is not served here): the
 * handlers of a query of item details. The stand-in store sells nothing, so the success handler
 * gets an empty list, on the main thread, as soon as it is set.
 */
public class DetailsCallbacks {
    public void querySucceed(Function1<List<DetailsData>, UnitResult> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(new ArrayList<>()));
    }

    public void queryFailed(Function1<Throwable, UnitResult> callback) {
    }
}
