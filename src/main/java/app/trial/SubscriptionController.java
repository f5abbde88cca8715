/*
 * Stores an Android Context and the Dispatcher passed as mainThread, rejecting either when null at
 * construction; the shown code does nothing further with them.
 */
package app.trial;

import android.content.Context;

import app.dispatch.Dispatcher;
import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionController {

    private final Context context;
    private final Dispatcher dispatcher;

    public SubscriptionController(Context context, Dispatcher mainThread) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(mainThread, "mainThread");

        this.context = context;
        this.dispatcher = mainThread;
    }
}
