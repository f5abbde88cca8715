package app.coroutine2;

import app.callback.Block;
import app.callback.EngineResource;

import app.core.Result;
import app.core.UnitResult;

import app.intrinsics.CoroutineIntrinsicsKt;

import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutinesKt {
   /**
    * Builds a coroutine from block that reports to completion, passes it through its interceptor,
    * then resumes it with the unit value to run its first step.
    */
   public static final void startCoroutine(Block block, Continuation completion) {
      Intrinsics.checkNotNullParameter(block, "<this>");
      Intrinsics.checkNotNullParameter(completion, "completion");
      Continuation continuation = CoroutineIntrinsicsKt.intercepted(CoroutineIntrinsicsKt.createCoroutine(block, completion));
      Result.Companion companion = Result.Companion;
      continuation.resumeWith(Result.wrap(UnitResult.INSTANCE));
   }

   /**
    * Same start sequence, with receiver bound into the created coroutine.
    */
   public static final void startCoroutineWithReceiver(EngineResource block, Object receiver, Continuation completion) {
      Intrinsics.checkNotNullParameter(block, "<this>");
      Intrinsics.checkNotNullParameter(completion, "completion");
      Continuation continuation = CoroutineIntrinsicsKt.intercepted(CoroutineIntrinsicsKt.createCoroutineWithReceiver(block, receiver, completion));
      Result.Companion companion = Result.Companion;
      continuation.resumeWith(Result.wrap(UnitResult.INSTANCE));
   }
}
