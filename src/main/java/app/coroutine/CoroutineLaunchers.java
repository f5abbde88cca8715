/*
 * Starts coroutines through kotlinx dispatch, so they run on the dispatcher in their context
 * rather than inline on the caller. Each public starter builds or takes a coroutine, wraps it with
 * intercepted, and resumes it once with Unit through resumeCancellableWith. Any throwable raised
 * while starting goes to the completion continuation in resumeWithException and is then rethrown
 * unchecked via sneakyThrow. startCoroutineScopedDefault maps a default-argument mask onto
 * startCoroutineScoped.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineLaunchers {
    /**
     * coroutine is an already created body; continuation only hears from this method if starting
     * that body throws.
     */
    public static final void startCoroutineCancellable(final Continuation<Unit> coroutine, final Continuation<?> continuation) {
        try {
            final Continuation intercepted = IntrinsicsKt.intercepted(coroutine);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (final Throwable thrown) {
            resumeWithException(continuation, thrown);
        }
    }

    public static final <T> void startCoroutineWithReceiver(final Function1<? super Continuation<? super T>, ?> block, final Continuation<? super T> continuation) {
        try {
            // createCoroutineUnintercepted makes continuation the completion of block, so the
            // block's later result or failure reaches continuation.
            final Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, continuation));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (final Throwable thrown) {
            resumeWithException(continuation, thrown);
        }
    }

    /**
     * Hands e to continuation as a failed Result first, then rethrows it, so the starter exits
     * with the same throwable after the continuation has seen it.
     */
    private static final void resumeWithException(final Continuation<?> continuation, final Throwable e) {
        try {
            continuation.resumeWith(ResultKt.createFailure(e));
            throw e;
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final <R, T> void startCoroutineScoped(final Function2<? super R, ? super Continuation<? super T>, ?> block, final R receiver, final Continuation<? super T> continuation, final Function1<? super Throwable, Unit> onCancellation) {
        try {
            final Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, continuation));
            // onCancellation goes to the dispatch; null means no cancellation callback is
            // attached.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (final Throwable thrown) {
            resumeWithException(continuation, thrown);
        }
    }

    // Bit 4 of the mask means the caller left onCancellation at its default.
    public static void startCoroutineScopedDefault(final Function2 block, final Object receiver, final Continuation continuation, final Function1 onCancellation, final int mask, final Object marker) {
        // Example: a mask of 4 passes null for onCancellation, while a mask of 0 passes the given
        // callback.
        startCoroutineScoped(block, receiver, continuation, (mask & 4) != 0 ? null : onCancellation);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws E {
        // E is erased, so the cast never fails and a checked throwable escapes undeclared; the
        // RuntimeException return type only lets callers write throw.
        throw (E) thrown;
    }
}
