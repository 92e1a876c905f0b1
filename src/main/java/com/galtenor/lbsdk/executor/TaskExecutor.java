package com.galtenor.lbsdk.executor;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    volatile ThreadPoolExecutor executor;
    private int corePoolSize;
    private int maxPoolSize;
    private ThreadFactory threadFactory;

    public TaskExecutor(int corePoolSize, int maxPoolSize) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
    }

    private void ensureExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            synchronized (TaskExecutor.class) {
                if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                    BlockingDeque<Runnable> workQueue = new LinkedBlockingDeque<Runnable>();
                    ThreadFactory localThreadFactory = (threadFactory == null) ? Executors.defaultThreadFactory() : threadFactory;
                    RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
                    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 3000, TimeUnit.MILLISECONDS, workQueue, localThreadFactory, handler);
                }
            }
        }
    }

    public void execute(Runnable task) {
        ensureExecutor();
        executor.execute(task);
    }
}
