package com.lanrato.riversdk.core.net.chunks;

import java.util.Map;

/**
 * One file to send in chunks: where to, by which handler, and how far it has come. Built by
 * ChunkTaskBuilder; the handler fills in the file and the params of each chunk.
 */
public class ChunkTask {
    private String name;
    private int type;
    private String targetUrl;
    private BaseTaskHandler handler;
    private ChunkTaskListener taskHandlerListener;

    private String fileName;
    private String filePath;
    private boolean wifiOnly;
    private Object extra;
    private Map<String, String> params;
    private long completedSize;
    private long startPosition;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public BaseTaskHandler getHandler() {
        return handler;
    }

    public ChunkTaskListener getTaskHandlerListener() {
        return taskHandlerListener;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    /**
     * True when the handler need not ask the server for its progress before resuming.
     */
    public Object getExtra() {
        return extra;
    }

    /**
     * The params sent with the next chunk.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    /**
     * Where in the file the next chunk starts.
     */
    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public static final class ChunkTaskBuilder {
        private final ChunkTask task = new ChunkTask();

        public ChunkTaskBuilder setName(String name) {
            task.name = name;
            return this;
        }

        public ChunkTaskBuilder setType(int type) {
            task.type = type;
            return this;
        }

        public ChunkTaskBuilder setTargetUrl(String targetUrl) {
            task.targetUrl = targetUrl;
            return this;
        }

        public ChunkTaskBuilder setHandler(BaseTaskHandler handler) {
            task.handler = handler;
            return this;
        }

        public ChunkTaskBuilder setTaskHandlerListener(ChunkTaskListener listener) {
            task.taskHandlerListener = listener;
            return this;
        }

        public ChunkTask build() {
            return task;
        }
    }
}
