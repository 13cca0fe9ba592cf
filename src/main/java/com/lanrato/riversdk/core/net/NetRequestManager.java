/*
 * Runs the SDK's requests through one shared HttpClient. Sync calls go straight to a SyncRequest
 * built by RequestFactory. Async calls pass through enqueue, which swaps the caller's callback for
 * a ProxyNetCallback and puts the message in one of two priority queues; dispatchQueued then
 * drains the queues on TaskExecutor, and dispatch starts each request. Every outcome comes back
 * through the proxy, which either retries by requeueing or calls the caller's callback, recycles
 * the message and dispatches again.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.net.request.RequestFactory;
import com.lanrato.riversdk.core.net.request.async.AbstractNetRequest;
import com.lanrato.riversdk.core.net.request.sync.SyncRequest;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;

import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * SDK中统一网络请求管理类
 */
public class NetRequestManager {
    private static final String TAG = "NetRequestManager";
    private static volatile NetRequestManager instance;
    /**
     * Caps runningCount, which counts messages put into pendingQueue and not yet polled. The count
     * drops when dispatch starts a request, not when the request ends.
     */
    private static final int MAX_CONCURRENT_REQUESTS = 5;
    private final AtomicInteger runningCount = new AtomicInteger(0);

    private final NetRequestMessageQueue pendingQueue = new NetRequestMessageQueue();
    /**
     * Holds messages that arrive while the cap is reached. They move to pendingQueue only once
     * pendingQueue is empty.
     */
    private final NetRequestMessageQueue waitingQueue = new NetRequestMessageQueue();

    private final HttpClient httpClient;

    public static NetRequestManager getInstance() {
        if (null == instance) {
            synchronized (NetRequestManager.class) {
                if (instance == null) {
                    instance = new NetRequestManager();
                }
            }
        }
        return instance;
    }

    private NetRequestManager() {
        httpClient = createHttpClient();
    }

    private HttpClient createHttpClient() {
        HttpClient.Builder builder = new HttpClient.Builder();
        builder.setCookie(true);
        // create httpClient
        return builder.build();
    }

    public OkHttpClient getOkHttpClient() {
        return httpClient.getOkHttpClient();
    }

    public HttpResult execute(NetRequestMessage message) {
        // A sync call on the main thread is refused with a failed result (code -1) instead of
        // blocking the UI thread.
        if (TaskExecutor.getInstance().isMainThread()) {
            return new HttpResult("syncRequest must run in work thread!");
        }
        SyncRequest request = RequestFactory.createSyncRequest(httpClient, message);
        if (null != request) {
            HttpResult result = request.execute(message);
            // Returns the message to the pool once the result is in hand, so callers must not
            // reuse it after execute.
            message.recycle();
            return result;
        } else {
            message.recycle();
            return new HttpResult("UNKNOWN ERROR");
        }
    }

    /**
     * Stands between a request and the caller's callback, so the manager can retry, recycle and
     * keep the queues moving after each outcome.
     */
    private class ProxyNetCallback implements NetCallback {
        private static final String TAG = "ProxyNetCallback";
        ResultCallback callback;
        NetRequestMessage message;

        public ProxyNetCallback(NetRequestMessage message, ResultCallback callback) {
            this.message = message;
            this.callback = callback;
        }

        @Override
        public void callbackSuccess(Object result) {
            LogHelper.d(TAG, "callbackSuccess result:" + StringUtils.objectToString(result));
            // A ClassCastException thrown by the caller's callback is sent down the error path
            // instead of escaping; that path requeues or recycles the message itself.
            try {
                if (callback != null) {
                    callback.callbackSuccess(result);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
                callbackError(e.toString());
                return;
            }
            if (null != message) {
                message.recycle();
            }
            dispatchQueued();
        }

        @Override
        public void callbackError(String errorMsg) {
            LogHelper.d(TAG, "callbackError retryTimes=" + this.message.getRetryCount() + " error:" + errorMsg);
            // Example with maxRetryTimes 1: the first error has count 0 < 1, so the count goes to
            // 1 and the same message is requeued, still carrying this proxy. The second error
            // fails the check and reaches the caller.
            if (this.message != null && this.message.canRetry()) {
                this.message.incrementRetryCount();
                requeue(this.message);
            } else {
                if (callback != null) {
                    callback.callbackError(errorMsg);
                }
                if (this.message != null) {
                    this.message.recycle();
                }
                // Each finished request starts another dispatch pass, so waiting messages get
                // moved up.
                dispatchQueued();
            }
        }

        @Override
        public void callbackException(Throwable e) {
            callbackError(getErrorMessage(message.getContext(), e));
        }

        private String getErrorMessage(Context context, Throwable e) {
            try {
                if (context != null && (e instanceof SocketTimeoutException)) {
                    // A timeout with a live context maps to a localized string. Any failure in
                    // that lookup falls back to the exception's own message.
                    return ResourceUtils.getString(context, "r1_sdk_request_timeout");
                }
            } catch (Exception ignored) {
            }
            return e.getMessage();
        }

    }

    public void enqueue(NetRequestMessage message) {
        if (message != null) {
            ResultCallback callback = message.getCallback();
            ProxyNetCallback proxyNetCallback = new ProxyNetCallback(message, callback);
            // From here on, the caller's callback is reached only through the proxy.
            message.setCallback(proxyNetCallback);
            if (runningCount.get() < MAX_CONCURRENT_REQUESTS) {
                runningCount.incrementAndGet();
                pendingQueue.add(message);
            } else {
                waitingQueue.add(message);
            }
            dispatchQueued();
        }
    }

    /**
     * Mirrors enqueue but does not wrap the callback again, because a requeued message already
     * carries its proxy.
     */
    private void requeue(NetRequestMessage message) {
        if (message != null) {
            if (runningCount.get() < MAX_CONCURRENT_REQUESTS) {
                runningCount.incrementAndGet();
                pendingQueue.add(message);
            } else {
                waitingQueue.add(message);
            }
            dispatchQueued();
        }
    }

    public void enqueueDelayed(final NetRequestMessage message, long delayMillis) {
        TaskExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                // Goes through enqueue after the delay, so the message is wrapped then, not now.
                enqueue(message);
            }
        }, delayMillis);
    }

    private void dispatchQueued() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Waiting messages are promoted only when pendingQueue is empty, in priority
                // order, until the cap is reached.
                if (pendingQueue.isEmpty()) {
                    if (waitingQueue.isEmpty()) {
                        LogHelper.i(TAG, "dispatch the queue is empty!!");
                        return;
                    } else {
                        try {
                            while (runningCount.get() < MAX_CONCURRENT_REQUESTS && !waitingQueue.isEmpty()) {
                                runningCount.incrementAndGet();
                                pendingQueue.add(waitingQueue.poll());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                while (!pendingQueue.isEmpty()) {
                    NetRequestMessage message = pendingQueue.poll();
                    // The count drops as each message is taken, which frees room for the next
                    // enqueue before the request completes.
                    runningCount.decrementAndGet();
                    LogHelper.i(TAG, "dispatch message:"+message.getUrl());
                    dispatch(message);
                }
            }
        });
    }

    private void dispatch(NetRequestMessage message) {
        AbstractNetRequest netRequest = RequestFactory.createAsyncRequest(httpClient, message);
        if (netRequest != null) {
            netRequest.execute(message);
        } else {
            LogHelper.e(TAG, "can't create async request!!! unknown error!!");
            // For enqueued messages this callback is the proxy, so a failed build still goes
            // through retry or recycle.
            if (null != message.getCallback()) {
                message.getCallback().callbackError("UNKNOWN ERROR");
            }
        }
    }

    /**
     * 网络请求回调
     *
     */
    public interface NetCallback<T> extends ResultCallback<T> {
        /**
         * 异常错误
         *
         * @param e 错误Throwable
         */
        void callbackException(Throwable e);
    }

}
