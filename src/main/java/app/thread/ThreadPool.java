/*
 * One shared executor runs the app's background tasks; the flagged execute lets a caller choose
 * between the pool and the current thread.
 */
package app.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared pool of background threads.
 */
public class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();
    /**
     * A cached pool makes threads as needed with no cap and reuses idle ones, so tasks never wait
     * in a queue.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Runs the task on the pool, or at once on this thread when async is false.
     */
    public void execute(Runnable task, boolean async) {
        if (async) {
            executor.execute(task);
        } else {
            task.run();
        }
    }
}
