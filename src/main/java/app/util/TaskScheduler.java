/*
 * Declares task submission, with or without a priority, and clearing of tasks.
 */
package app.util;

public interface TaskScheduler {

    void submit(Runnable task);

    void submitWithPriority(Runnable task, int priority);

    void clear();
}
