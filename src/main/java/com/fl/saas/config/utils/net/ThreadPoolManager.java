/*
 * Runs SDK network tasks on one shared fixed pool of four daemon threads, made lazily by a
 * double-checked singleton. addTask is the only way in, and it ignores null tasks.
 */
package com.fl.saas.config.utils.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small pool of daemon threads for the SDK's network work.
 */
public class ThreadPoolManager {

    private static final int POOL_SIZE = 4;

    private static volatile ThreadPoolManager sInstance;

    private final ExecutorService executor;

    private ThreadPoolManager() {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            // Threads are named fl-saas-pool-1, -2 and so on, and being daemons they never keep
            // the process from exiting.
            Thread thread = new Thread(runnable, "fl-saas-pool-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        // With all four threads busy, further tasks wait in the pool's unbounded queue rather than
        // being rejected.
        executor = Executors.newFixedThreadPool(POOL_SIZE, factory);
    }

    public static ThreadPoolManager getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPoolManager.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolManager();
                }
            }
        }
        return sInstance;
    }

    public void addTask(Runnable task) {
        if (task != null) {
            executor.execute(task);
        }
    }
}
