/*
 * Key that can stand for a family of context elements. It records a root key and a cast function:
 * isSubKeyOf accepts either this key or that root, and tryCast returns whatever the function gives
 * for an element.
 */
package app.coroutine2;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public abstract class ContextKey implements CoroutineContext.Key {
   private final Function1 safeCast;
   private final CoroutineContext.Key baseKey;

   public ContextKey(CoroutineContext.Key baseKey, Function1 safeCast) {
      Intrinsics.checkNotNullParameter(baseKey, "baseKey");
      Intrinsics.checkNotNullParameter(safeCast, "safeCast");
      this.safeCast = safeCast;
      // nested keys are unwrapped to their root key
      if (baseKey instanceof ContextKey) {
         baseKey = ((ContextKey)baseKey).baseKey;
      }

      this.baseKey = baseKey;
   }

   /**
    * True only when key is this object or the stored root, compared by reference. For example, for
    * a key built on another ContextKey K whose root is R, R matches but K does not.
    */
   public final boolean isSubKeyOf(CoroutineContext.Key key) {
      Intrinsics.checkNotNullParameter(key, "key");
      boolean result;
      if (key != this && this.baseKey != key) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
      Intrinsics.checkNotNullParameter(element, "element");
      return (CoroutineContext.Element)this.safeCast.invoke(element);
   }
}
