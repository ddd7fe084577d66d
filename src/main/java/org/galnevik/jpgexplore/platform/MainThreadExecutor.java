/*
 * Schedules tasks on the Looper of the thread that constructed this executor, through a Handler
 * bound at construction.
 */
package org.galnevik.jpgexplore.platform;

import android.os.Handler;

import app.util.TaskScheduler;

public class MainThreadExecutor implements TaskScheduler {

    /**
     * The no-argument Handler binds to the current thread's Looper, so construction throws on a
     * thread without one.
     */
    private final Handler handler = new Handler();

    @Override
    public void submit(Runnable task) {
        handler.post(task);
    }

    @Override
    public void submitWithPriority(Runnable task, int delayMillis) {
        // The int argument is used as a posting delay in milliseconds.
        handler.postDelayed(task, delayMillis);
    }

    @Override
    public void clear() {
        // A null token removes every pending callback and message for this handler. A task that is
        // already running is not affected.
        handler.removeCallbacksAndMessages(null);
    }
}
