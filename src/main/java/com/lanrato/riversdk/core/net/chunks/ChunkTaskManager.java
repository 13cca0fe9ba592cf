/*
 * Runs chunk upload tasks one at a time on a single daemon thread and reports each outcome to the
 * task's listener. addTask calls onReady on the caller's thread and then queues run. run calls
 * onStart, blocks in the handler's start and maps any exception it throws to an ERROR_ code. A
 * task that throws nothing ends in onStop when the handler waits for Wi-Fi, and in onFinished
 * otherwise.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs chunk tasks one after another on its own work thread (their HTTP calls are blocking) and
 * tells each task's listener how it ended.
 */
public class ChunkTaskManager {
    private static final String TAG = "ChunkTaskManager";

    public static final int ERROR_FILE_NOT_EXISTS = 1;
    public static final int ERROR_NET = 2;
    public static final int ERROR_SERVER = 3;
    public static final int ERROR_IO = 4;
    public static final int ERROR_UNKNOWN = 5;

    /**
     * Volatile so that a thread which sees the field set in getInstance's double-checked locking
     * also sees the fully constructed manager.
     */
    private static volatile ChunkTaskManager instance;

    /**
     * One thread, so queued tasks run in the order addTask received them; daemon, so it does not
     * keep the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "river-chunk-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ChunkTaskManager getInstance() {
        if (instance == null) {
            synchronized (ChunkTaskManager.class) {
                if (instance == null) {
                    instance = new ChunkTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Makes the manager ready before the first task; it needs nothing from the context.
     */
    public static void init(Context context) {
        getInstance();
    }

    public void addTask(final ChunkTask task) {
        task.getTaskHandlerListener().onReady(task);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ChunkTaskManager.this.run(task);
            }
        });
    }

    /**
     * The catch clauses go from the handler's own exceptions to IOException and then
     * RuntimeException; code 0 with a null error marks success.
     */
    private void run(ChunkTask task) {
        ChunkTaskListener listener = task.getTaskHandlerListener();
        listener.onStart(task);
        int code;
        Exception error;
        try {
            task.getHandler().start(task);
            code = 0;
            error = null;
        } catch (BaseTaskHandler.FileNotExistsException e) {
            code = ERROR_FILE_NOT_EXISTS;
            error = e;
        } catch (BaseTaskHandler.NetException e) {
            code = ERROR_NET;
            error = e;
        } catch (BaseTaskHandler.ServerReturnException e) {
            code = ERROR_SERVER;
            error = e;
        } catch (IOException e) {
            code = ERROR_IO;
            error = e;
        } catch (RuntimeException e) {
            code = ERROR_UNKNOWN;
            error = e;
        }
        if (error != null) {
            LogHelper.w(TAG, task.getName() + " failed (" + code + "): " + error);
            listener.onError(code, task, error);
        } else if (task.getHandler().isWaitingForWifi()) {
            listener.onStop(task);
        } else {
            listener.onFinished(task);
        }
    }
}
