package com.lanrato.riversdk.core.net.chunks;

/**
 * Hears a chunk task from its queueing to its end. Every task ends in exactly one of onFinished,
 * onStop (the handler now waits, e.g. for Wi-Fi) or onError.
 */
public interface ChunkTaskListener {
    void onReady(ChunkTask task);

    void onStart(ChunkTask task);

    void onStop(ChunkTask task);

    /**
     * @param code one of the ChunkTaskManager.ERROR_ codes
     */
    void onError(int code, ChunkTask task, Exception e);

    /**
     * @param progress bytes of the file on the server so far
     * @param total    bytes of the file
     */
    void onProgress(long progress, long total);

    void onFinished(ChunkTask task);
}
