/*
 * Carries one request's URL, type, params, callback, context, progress flag, file fields and retry
 * state, and recycles itself through a small static pool. obtain() reuses a pooled instance or
 * makes a new one and marks it in use. recycle() resets it and puts it back if the pool holds
 * fewer than five. Only messages marked in use are reset and pooled, and poolLock guards the pool.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 保存请求的网络消息. 相当于Request
 */
public class NetRequestMessage<T> {
    /**
     * Starts with room for 8, but recycle() stops adding at POOL_MAX_SIZE.
     */
    private static final Deque<NetRequestMessage> pool = new ArrayDeque<>(8);
    private static final Object poolLock = new Object();
    private static final int POOL_MAX_SIZE = 5;

    /**
     * Public, and replaced by the manager's proxy on enqueue, so reading it after enqueue gives
     * the proxy, not the caller's callback.
     */
    public ResultCallback callback;
    private String url;
    private @RequestType
    int requestMethod = RequestType.ASYNC_POST;
    private Map<String, String> params;
    private @Priority
    int priority = Priority.LOW;
    /**
     * recycle() resets it to 0, and canRetry compares it with maxRetryTimes.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);
    private int maxRetryTimes = 0;
    /**
     * Weak, so a message does not keep an Activity alive. getContext() returns null once the
     * context is collected or after recycle.
     */
    private WeakReference<Context> contextRef;
    private boolean showProgress = false;
    private String fileName;
    private String filePath;
    /**
     * Set by obtain(), cleared by recycle(). It makes a second recycle on the same message do
     * nothing.
     */
    private volatile boolean inUse;

    /**
     * 请求方法类型
     * 同步请求的都需要放在工作者线程里面
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestType {
        /**
         * isValid accepts only values from SYNC (1) through DOWNLOAD (6).
         */
        int SYNC = 0x01;        // 同步请求
        int ASYNC = 0x02;       // 异步请求
        int SYNC_POST = 0x03;   // 同步 post 请求
        int ASYNC_POST = 0x04;  // 异步 post 请求
        int UPLOAD = 0x05;
        int DOWNLOAD = 0x06;
    }

    /**
     * 请求优先级，数值越大越先分发
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {
        /**
         * The queue comparator sends larger values out first.
         */
        int LOW = 0x01;     //低
        int NORMAL = 0x2;   //普通
        int HIGH = 0x3;     //次紧急
        int URGENT = 0x4;   //紧急
    }


    public NetRequestMessage() {
    }

    /**
     * This does not mark the message in use, so recycle leaves it as is and it is never pooled.
     */
    public NetRequestMessage(Context context, String url, @RequestType int requestMethod, Map<String, String> params, NetRequestManager.NetCallback<T> callback) {
        this.contextRef = new WeakReference<>(context);
        this.url = url;
        this.requestMethod = requestMethod;
        this.params = params;
        this.callback = callback;
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public ResultCallback<T> getCallback() {
        return callback;
    }

    public @RequestType
    int getRequestMethod() {
        return requestMethod;
    }

    public @Priority
    int getPriority() {
        return priority;
    }

    public int getRetryCount() {
        return retryCount.get();
    }

    public boolean canRetry() {
        // A max of 0 or less turns retry off. With a max of 3, counts 0, 1 and 2 allow a retry and
        // count 3 does not.
        return maxRetryTimes > 0 && (retryCount.get() < maxRetryTimes);
    }

    /**
     * Has side effects. With a live Activity it raises the priority to URGENT; otherwise it turns
     * showProgress off, so later calls return false until setShowProgress is called again.
     */
    public boolean shouldShowProgress() {
        if (showProgress) {
            if (getContext() instanceof Activity && TimeUtils.isActivityValid(getContext())) {
                priority = Priority.URGENT;
            } else {
                showProgress = false;
            }
        }

        return showProgress;
    }

    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setRequestMethod(@RequestType int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setPriority(@Priority int priority) {
        this.priority = priority;
    }

    public void incrementRetryCount() {
        retryCount.incrementAndGet();
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public void setMaxRetryTimes(int max) {
        this.maxRetryTimes = max;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isValid() {
        if (StringUtils.isNotEmpty(url) &&
                (requestMethod >= RequestType.SYNC && requestMethod <= RequestType.DOWNLOAD)) {
            return true;
        }
        return false;
    }

    /**
     * Holds poolLock across both the take and the mark, so no other thread can obtain the same
     * instance in between.
     */
    public static NetRequestMessage obtain() {
        synchronized (poolLock) {
            NetRequestMessage message = acquireFromPool();
            if (message == null) {
                message = new NetRequestMessage();
            }
            message.markInUse();
            return message;
        }
    }

    // 内部使用
    private static NetRequestMessage acquireFromPool() {
        synchronized (poolLock) {
            // Drops any pooled entry still marked in use instead of handing it out.
            while (!pool.isEmpty()) {
                NetRequestMessage message = pool.poll();
                if (message != null && !message.isInUse()) {
                    return message;
                }
            }
            return null;
        }
    }

    /**
     * A second call, or a call on a message built with the constructor, does nothing because inUse
     * is false. requestMethod, fileName and filePath are not reset here, so a reused message keeps
     * them until they are set again.
     */
    public void recycle() {
        if (inUse) {
            priority = Priority.LOW;
            callback = null;
            if (contextRef != null) {
                contextRef.clear();
                contextRef = null;
            }
            maxRetryTimes = 0;
            retryCount.set(0);
            showProgress = false;
            url = null;
            // The params map itself is emptied, so a caller who passed in its own map finds it
            // empty after the request.
            if (params instanceof RequestEntity) {
                ((RequestEntity) params).recycle();
            } else if (params != null) {
                params.clear();
            }
            params = null;
            synchronized (poolLock) {
                // With five already pooled, the message is just left for the garbage collector.
                if (pool.size() < POOL_MAX_SIZE) {
                    pool.add(this);
                }
            }
            // Cleared only after the add, and acquireFromPool skips in-use entries, so an obtain
            // between the two steps will not return this message.
            inUse = false;
        }
    }

    public boolean isInUse() {
        return inUse;
    }

    public void markInUse() {
        inUse = true;
    }

    @Override
    public String toString() {
        return "NetRequestMessage{" +
                "contextWF=" + contextRef +
                ", callback=" + callback +
                ", url=" + url +
                ", requestMethod=" + requestMethod +
                ", priority=" + priority +
                ", retryTimes=" + retryCount +
                ", maxRetryTimes=" + maxRetryTimes +
                ", showProgress=" + showProgress +
                ", fileName=" + fileName +
                ", filePath=" + filePath +
                ", flags=" + inUse +
                '}';
    }

}
