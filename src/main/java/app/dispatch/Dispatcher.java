/*
 * Contract for posting a task to a thread and stopping that thread.
 */
package app.dispatch;

public interface Dispatcher {
    void dispatch(Object obj);

    void shutdown();
}
