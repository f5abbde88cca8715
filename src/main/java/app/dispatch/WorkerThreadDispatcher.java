/*
 * Runs Runnables one at a time, in posting order, on a dedicated background HandlerThread that
 * starts when the dispatcher is built.
 */
package app.dispatch;

import android.os.Handler;
import android.os.HandlerThread;

import kotlin.jvm.internal.Intrinsics;

public final class WorkerThreadDispatcher extends HandlerThread implements Dispatcher {
    private final Handler handler;

    public WorkerThreadDispatcher() {
        super("PoolakeyThread");
        // start must come before getLooper, which waits until the started thread has prepared its
        // Looper.
        start();
        this.handler = new Handler(getLooper());
    }

    @Override // app.dispatch.Dispatcher
    public void dispatch(Object task) {
        post((Runnable) task);
    }

    @Override // app.dispatch.Dispatcher
    public void shutdown() {
        // quit drops messages still queued, and tasks posted afterwards are not run.
        quit();
    }

    public void post(Runnable task) {
        Intrinsics.checkNotNullParameter(task, "task");
        this.handler.post(task);
    }
}
