package com.lanrato.riversdk.core.net.chunks;

import java.io.IOException;

/**
 * Does the work of a chunk task on ChunkTaskManager's thread. handleTask returning normally means
 * the task is done, unless the handler has set waitingForWifi; a thrown exception is its error.
 */
public abstract class BaseTaskHandler {
    /**
     * The task being handled, set before handleTask.
     */
    protected ChunkTask taskInfo;

    /**
     * Set when the handler stops to wait for an unmetered network instead of uploading.
     */
    protected boolean waitingForWifi;

    private int uploadState;

    /**
     * Runs the task; doTask unless a subclass first does more.
     */
    protected void handleTask(ChunkTask task) throws FileNotExistsException, NetException,
            ServerReturnException, IOException {
        doTask(task);
    }

    protected abstract void doTask(ChunkTask task) throws FileNotExistsException, NetException,
            ServerReturnException, IOException;

    /**
     * Bytes per chunk.
     */
    protected abstract int getChunkSize();

    void start(ChunkTask task) throws FileNotExistsException, NetException, ServerReturnException, IOException {
        taskInfo = task;
        handleTask(task);
    }

    protected void reset() {
        taskInfo = null;
        waitingForWifi = false;
        uploadState = 0;
    }

    /**
     * Ready for another task.
     */
    public void release() {
        reset();
    }

    public boolean isWaitingForWifi() {
        return waitingForWifi;
    }

    protected void setWaitingWifi(boolean waitingForWifi) {
        this.waitingForWifi = waitingForWifi;
    }

    /**
     * -1: deferred to an unmetered network; 3: nothing found to upload there.
     */
    protected void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public static class FileNotExistsException extends Exception {
        public FileNotExistsException() {
        }

        public FileNotExistsException(String message) {
            super(message);
        }
    }

    public static class NetException extends Exception {
        public NetException() {
        }

        public NetException(String message) {
            super(message);
        }
    }

    public static class ServerReturnException extends Exception {
        public ServerReturnException(String message) {
            super(message);
        }
    }
}
