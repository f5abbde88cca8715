/*
 * Runs a coroutine block directly on the calling thread, without dispatching, until its first
 * suspension. The two start methods install the continuation's thread context around the call and
 * restore it in finally. They then resume the debug-probed continuation with the immediate result
 * or failure; when the block suspends, resuming is left to the block. undispatchedResult instead
 * runs the block with a ScopeCoroutine as its continuation and turns the outcome into a returned
 * value, COROUTINE_SUSPENDED, or a thrown cause.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

public abstract class CoroutineRunners {
    public static final <T> void startUndispatched(final Function1<? super Continuation<? super T>, ?> block, final Continuation<? super T> continuation) {
        // probeCoroutineCreated lets kotlinx debug probes track the coroutine; every resume below
        // goes through the returned probe, not the original continuation.
        final Continuation probe = DebugProbesKt.probeCoroutineCreated(continuation);
        Object result;
        try {
            final CoroutineContext context = continuation.getContext();
            // Context elements of the coroutine are applied only for the direct call; restoring
            // them in finally keeps them off the caller's thread even when the block throws.
            final Object oldState = ThreadContextKt.updateThreadContext(context, null);
            try {
                result = ((Function1) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 1)).invoke(probe);
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldState);
            }
        } catch (final Throwable t) {
            // A throw from the block or from the context switch completes the coroutine with that
            // failure instead of reaching the caller.
            probe.resumeWith(ResultKt.createFailure(t));
            return;
        }
        // COROUTINE_SUSPENDED means the block will resume probe itself later, so resuming here as
        // well would complete it twice.
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            probe.resumeWith(result);
        }
    }

    /**
     * Same steps as startUndispatched, with receiver passed as the block's first argument.
     */
    public static final <R, T> void startUndispatchedWithReceiver(final Function2<? super R, ? super Continuation<? super T>, ?> block, final R receiver, final Continuation<? super T> continuation) {
        final Continuation probe = DebugProbesKt.probeCoroutineCreated(continuation);
        Object result;
        try {
            final CoroutineContext context = continuation.getContext();
            final Object oldState = ThreadContextKt.updateThreadContext(context, null);
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, probe);
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldState);
            }
        } catch (final Throwable t) {
            probe.resumeWith(ResultKt.createFailure(t));
            return;
        }
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            probe.resumeWith(result);
        }
    }

    /**
     * Returns the block's value when it finishes without suspending and the scope completes at
     * once. Returns COROUTINE_SUSPENDED when the block suspends or the scope must wait for
     * children, and throws the cause when the scope ends exceptionally.
     */
    public static final <R, T> Object undispatchedResult(final ScopeCoroutine<? super T> scope, final R receiver, final Function2<? super R, ? super Continuation<? super T>, ?> block) {
        try {
            Object result;
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, scope);
            } catch (final Throwable t) {
                // Wrapping the throwable as CompletedExceptionally lets makeCompletingOnce record
                // it on the scope like any other final state.
                result = new CompletedExceptionally(t, false);
            }
            Object outcome;
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                outcome = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            } else {
                // The returned state tells whether children are still running or which final state
                // the scope reached.
                final Object state = scope.makeCompletingOnce$kotlinx_coroutines_core(result);
                if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                    outcome = IntrinsicsKt.getCOROUTINE_SUSPENDED();
                } else {
                    if (state instanceof CompletedExceptionally) {
                        throw ((CompletedExceptionally) state).cause;
                    }
                    // unboxState strips the job's internal state wrapper so the plain result value
                    // is returned.
                    outcome = JobSupportKt.unboxState(state);
                }
            }
            return outcome;
        } catch (final Throwable thrown) {
            // Rethrows unchecked, including the cause thrown just above, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws E {
        throw (E) thrown;
    }
}
