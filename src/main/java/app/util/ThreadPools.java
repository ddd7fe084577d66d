/*
 * Builds ExecutorService instances whose threads are named after a queue name plus a counter, e.g.
 * "loader-1", "loader-2". Each pool gets its own NamedThreadFactory, so numbering starts at 1 in
 * every pool. In all three pools, threads are created as non-daemon with normal priority.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ThreadPools {

    public static ExecutorService newFixedPool(String queueName, int numThreads) {
        NamedThreadFactory threadFactory = new NamedThreadFactory(queueName);
        return Executors.newFixedThreadPool(numThreads, threadFactory);
    }

    /**
     * Core size 0 and at most one thread over an unbounded queue. Tasks therefore run one at a
     * time in submission order, and the thread ends after timeoutMillis idle.
     */
    public static ExecutorService newTimedPool(String queueName, long timeoutMillis) {
        NamedThreadFactory threadFactory = new NamedThreadFactory(queueName);
        return new ThreadPoolExecutor(0, 1, timeoutMillis, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), threadFactory);
    }

    /**
     * maxNumThreads is passed as the core pool size of the scheduled executor.
     */
    public static ExecutorService newScheduledPool(String queueName, int maxNumThreads) {
        NamedThreadFactory threadFactory = new NamedThreadFactory(queueName);
        return Executors.newScheduledThreadPool(maxNumThreads, threadFactory);
    }

    private static final class NamedThreadFactory implements ThreadFactory {

        /**
         * Starts at 1 and is shared by one pool's threads. AtomicInteger keeps names unique when
         * threads are created concurrently.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        NamedThreadFactory(String queueName) {
            SecurityManager s = System.getSecurityManager();
            // Threads join the security manager's thread group when one is installed, otherwise
            // the group of the thread that builds the factory.
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = queueName + "-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the choice to the VM.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // A new thread inherits daemon status and priority from its creator, so both are reset
            // to fixed values here.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
