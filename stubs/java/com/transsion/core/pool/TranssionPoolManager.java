// Stand-in for the outside library class com.transsion.core.pool.TranssionPoolManager: runs tasks on a small shared thread pool.
package com.transsion.core.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TranssionPoolManager {
    private static final TranssionPoolManager INSTANCE = new TranssionPoolManager();

    private final ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "TranssionPool");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static TranssionPoolManager getInstance() {
        return INSTANCE;
    }

    public void addTask(Runnable task) {
        pool.execute(task);
    }
}
