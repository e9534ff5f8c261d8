/*
 * Gives the whole app one cached thread pool for blocking work: threads are created on demand,
 * reused while idle, and all named io.
 */
package common;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on background threads, for file and other blocking work.
 */
public class IoScheduler {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "io");
        // Daemon threads do not keep the JVM alive once they are the only threads left.
        thread.setDaemon(true);
        return thread;
    });

    public static Executor get() {
        return POOL;
    }
}
