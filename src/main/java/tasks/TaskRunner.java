package tasks;

/**
 * Runs each task on a new background thread and returns at once.
 */
public class TaskRunner {

    public void execute(Runnable task) {
        new Thread(task).start();
    }
}
