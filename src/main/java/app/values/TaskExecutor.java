/*
 * Builds one static ThreadPoolExecutor at class load, with numbered threads and a FIFO
 * LinkedBlockingQueue that has no capacity bound.
 */
package app.values;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds a shared executor with a fixed pool of five threads and an unbounded work queue.
 */
@SuppressWarnings("NullableProblems")
public final class TaskExecutor {

    public static final ThreadPoolExecutor executor;

    static {
        final ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            public Thread newThread(final Runnable r) {
                // The counter starts at 1, so threads are named with suffixes #1, #2 and so on.
                return new Thread(r, "Unbounded Q AsyncTask #" + counter.getAndIncrement());
            }
        };

        // Core and maximum are both 5, and queued tasks wait for one of those threads. The
        // one-second keep-alive affects only threads beyond the core size.
        final int
                coreThreadPoolSize = 5,
                maximumThreadPoolSize = 5,
                keepAliveTimeSeconds = 1;

        final LinkedBlockingQueue<Runnable> pendingWorkQueue = new LinkedBlockingQueue<>();
        executor = new ThreadPoolExecutor(coreThreadPoolSize, maximumThreadPoolSize, keepAliveTimeSeconds, TimeUnit.SECONDS, pendingWorkQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
    }
}
