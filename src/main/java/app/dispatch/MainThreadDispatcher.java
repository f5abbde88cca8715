/*
 * Runs Kotlin zero-argument functions on the Android main thread by sending each one as a Message
 * to a Handler bound to the main Looper. dispatch casts its task to Function0, post stores it in
 * Message.obj, and handleMessage invokes it on the main thread.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

public final class MainThreadDispatcher extends Handler implements Dispatcher {
    public MainThreadDispatcher() {
        super(Looper.getMainLooper());
    }

    @Override // app.dispatch.Dispatcher
    public void dispatch(Object task) {
        // A task that is not a Function0 fails here with ClassCastException.
        post((Function0) task);
    }

    @Override // app.dispatch.Dispatcher
    public void shutdown() {
    }

    public void post(Function0 task) {
        Intrinsics.checkNotNullParameter(task, "task");
        // Message.obtain takes a message from Android's pool instead of allocating a new one.
        Message message = Message.obtain();
        message.obj = task;
        sendMessage(message);
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        Intrinsics.checkNotNullParameter(message, "message");
        super.handleMessage(message);
        Object obj = message.obj;
        Function0 function = (Function0) (!TypeIntrinsics.isFunctionOfArity(obj, 0) ? null : obj);
        if (function != null) {
            // An obj that is not a zero-argument function, or one whose invoke returns null, ends
            // in IllegalArgumentException; a Kotlin function returning Unit yields a non-null
            // value.
            if (function.invoke() != null) {
                return;
            }
        }
        throw new IllegalArgumentException("Can't run on main thread: Message is corrupted!");
    }
}
