/*
 * Callback that carries a coroutine context and receives a completed result.
 */
package app.coroutine2;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
   CoroutineContext getContext();

   void resumeWith(Object result);
}
