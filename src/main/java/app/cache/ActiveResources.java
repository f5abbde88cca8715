/*
 * Tracks in-use resources by key through weak references, so one dropped without a deactivate call
 * can still reach the listener once the garbage collector clears it. activate, deactivate and get
 * change the shared map under this object's lock. Meanwhile a thread started by the constructor
 * blocks on the reference queue and passes each cleared reference to cleanupActiveReference. That
 * method rewraps any strongly held value and hands it to listener.b.
 */
package app.cache;

import android.os.Process;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class ActiveResources {
  private final boolean isActiveResourceRetentionAllowed;
  private final Executor monitorClearedResourcesExecutor;

  /**
   * Maps each key to its ResourceWeakReference; every access in this class happens inside code
   * synchronized on this object.
   */
  final Map resources = new HashMap<>();

  /**
   * Every reference registers here, so the collector enqueues each one after its referent is
   * cleared; references cleared through reset are not enqueued, because clear() never enqueues.
   */
  private final ReferenceQueue resourceReferenceQueue = new ReferenceQueue<>();
  private p_2.a_2 listener;
  private volatile boolean isShutdown;

  ActiveResources(boolean isActiveResourceRetentionAllowed) {
    this(
        isActiveResourceRetentionAllowed,
        Executors.newSingleThreadExecutor(
            new ThreadFactory() {
              @Override
              public Thread newThread(final Runnable r) {
                return new Thread(
                    new Runnable() {
                      @Override
                      public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                      }
                    },
                    "glide-active-resources");
              }
            }));
  }

  ActiveResources(
      boolean isActiveResourceRetentionAllowed, Executor monitorClearedResourcesExecutor) {
    this.isActiveResourceRetentionAllowed = isActiveResourceRetentionAllowed;
    this.monitorClearedResourcesExecutor = monitorClearedResourcesExecutor;

    // The monitor loop is submitted once and keeps the executor's thread while it blocks on the
    // queue.
    monitorClearedResourcesExecutor.execute(
        new Runnable() {
          @Override
          public void run() {
            cleanReferenceQueue();
          }
        });
  }

  void setListener(p_2.a_2 listener) {
    synchronized (listener) {
      synchronized (this) {
        this.listener = listener;
      }
    }
  }

  synchronized void activate(e1.f_2 key, p_2 resource) {
    ResourceWeakReference toPut =
        new ResourceWeakReference(key, resource, resourceReferenceQueue, isActiveResourceRetentionAllowed);

    // Resetting the replaced reference stops a later collection of its referent from enqueuing it,
    // where cleanupActiveReference would remove the new entry stored under the same key.
    ResourceWeakReference removed = (ResourceWeakReference) resources.put(key, toPut);
    if (removed != null) {
      removed.reset();
    }
  }

  synchronized void deactivate(e1.f_2 key) {
    ResourceWeakReference removed = (ResourceWeakReference) resources.remove(key);
    if (removed != null) {
      removed.reset();
    }
  }

  synchronized p_2 get(e1.f_2 key) {
    ResourceWeakReference activeRef = (ResourceWeakReference) resources.get(key);
    if (activeRef == null) {
      return null;
    }

    p_2 active = (p_2) activeRef.get();
    // A referent already collected but not yet taken from the queue is cleaned up here, and the
    // caller gets null.
    if (active == null) {
      cleanupActiveReference(activeRef);
    }
    return active;
  }

  // Runs on the monitor executor and handles references cleared by the garbage collector.
  void cleanReferenceQueue() {
    while (!isShutdown) {
      try {
        ResourceWeakReference ref = (ResourceWeakReference) resourceReferenceQueue.remove();
        cleanupActiveReference(ref);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  void cleanupActiveReference(ResourceWeakReference ref) {
    v_2 resource;
    synchronized (this) {
      resources.remove(ref.key);

      // Nothing is handed on when the resource wasn't cacheable, the reference was reset, or
      // retention was off, since in the last two cases resource is null.
      if (!ref.isCacheable || ref.resource == null) {
        return;
      }
      resource = ref.resource;
    }
    // The listener is called after the synchronized block, so it runs without this object's lock
    // held.
    p_2 newResource = new p_2(resource, true, false, ref.key, listener);
    listener.b(ref.key, newResource);
  }

  static final class ResourceWeakReference extends WeakReference {
    final e1.f_2 key;

    final boolean isCacheable;

    v_2 resource;

    ResourceWeakReference(
        e1.f_2 key,
        p_2 referent,
        ReferenceQueue queue,
        boolean isActiveResourceRetentionAllowed) {
      super(referent, queue);
      this.key = (e1.f_2) z1.k_2.d(key);
      this.resource =
          referent.f() && isActiveResourceRetentionAllowed
                  ? (v_2) z1.k_2.d(referent.d())
              : null;
      isCacheable = referent.f();
    }

    /**
     * Drops the strong value and clears the referent, so a later cleanup of this reference hands
     * nothing to the listener.
     */
    void reset() {
      resource = null;
      clear();
    }
  }
}
