package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs SDK work on background threads, later, or on the main thread.
 */
public class TaskExecutor {
    private static volatile TaskExecutor instance;

    private final ExecutorService workers;
    private final ScheduledExecutorService timer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    private TaskExecutor() {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "river-task-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
        workers = Executors.newCachedThreadPool(factory);
        timer = Executors.newSingleThreadScheduledExecutor(factory);
    }

    /**
     * Runs the task on a work thread.
     */
    public void execute(Runnable task) {
        workers.execute(task);
    }

    /**
     * Runs the task on a work thread once the delay has passed.
     */
    public void executeDelayed(final Runnable task, long delayMillis) {
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the task at once when called on the main thread, else posts it there.
     */
    public void runOnUiThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
