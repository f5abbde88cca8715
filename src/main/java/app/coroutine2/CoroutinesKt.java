/*
 * Helpers that start a suspending block, with or without a receiver. Each creates the coroutine
 * through the Kotlin intrinsics, lets the completion's context intercept it, and resumes it once
 * so the block runs from its start; completion is resumed when the block finishes.
 */
package app.coroutine2;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutinesKt {
   public static final void startCoroutine(Function1 block, Continuation completion) {
      Intrinsics.checkNotNullParameter(block, "<this>");
      Intrinsics.checkNotNullParameter(completion, "completion");
      // intercepted wraps the raw coroutine with any ContinuationInterceptor in completion's
      // context, so the first resume is dispatched the same way later ones are.
      Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, completion));
      Result.Companion companion = Result.Companion;
      // Unit stands for a successful Result here, because a successful Result is represented at
      // runtime by its value itself.
      continuation.resumeWith(Unit.INSTANCE);
   }

   public static final void startCoroutineWithReceiver(Function2 block, Object receiver, Continuation completion) {
      Intrinsics.checkNotNullParameter(block, "<this>");
      Intrinsics.checkNotNullParameter(completion, "completion");
      Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
      Result.Companion companion = Result.Companion;
      continuation.resumeWith(Unit.INSTANCE);
   }
}
