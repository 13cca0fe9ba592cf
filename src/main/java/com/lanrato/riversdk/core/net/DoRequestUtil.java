/*
 * Gives the SDK one entry point for HTTP calls. Each method takes a message from the
 * NetRequestMessage pool with obtain(), fills in the URL, request type, params, callback and
 * options, and hands it to the NetRequestManager singleton. Async methods return at once and
 * report through the callback after the manager's queueing and retries. postSync and requestSync
 * block the calling thread and return an HttpResult. The manager recycles every message when it is
 * done, so a caller must not touch a message after passing it in.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.annotation.thread.AsyncRun;
import com.lanrato.riversdk.core.callback.ResultCallback;

import java.io.File;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * SDK中使用到的统一网络访问类
 */
@AsyncRun
public class DoRequestUtil {
    public static final String TAG = "DoRequestUtil";

    /**
     * Volatile, so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile DoRequestUtil instance;
    public static DoRequestUtil getInstance() {
        if (instance == null) {
            synchronized (DoRequestUtil.class) {
                if (instance == null) {
                    instance = new DoRequestUtil();
                }
            }
        }
        return instance;
    }

    private DoRequestUtil() {
    }

    /**
     * 不显示进度的异步请求
     * 逻辑等价 requestAsyncCached(context, url, params, false, callback);
     */
    public void getAsync(Context context, String url, Map<String, String> params,ResultCallback<JSONObject> callback) {
        // This is sent as ASYNC_POST with progress off, and is the same as requestAsyncCached with
        // showProgress false.
        requestAsyncCached(context, url, params, false, callback);
    }

    /**
     * 可显示进度的异步请求
     */
    public void requestAsyncCached(Context context, String url, Map<String, String> params, boolean showProgress, ResultCallback<JSONObject> callback) {
        // obtain() marks the message in use, which lets the manager's recycle() reset it and
        // return it to the pool.
        NetRequestMessage<JSONObject> message = NetRequestMessage.obtain();
        message.setContext(context);
        message.setUrl(url);
        message.setRequestMethod(NetRequestMessage.RequestType.ASYNC_POST);
        message.setParams(params);
        // With showProgress and a live Activity as the context, the message is raised to URGENT
        // priority.
        message.setShowProgress(showProgress);
        message.setCallback(callback);
        // The manager wraps the callback in its own proxy, so the caller's callback runs only
        // after success or after the retries run out.
        NetRequestManager.getInstance().enqueue(message);
    }

    /**
     * 带有重试次数的异步请求
     *
     * @param maxRetryTimes 最大重试次数
     */
    public void requestAsyncWithPriority(Context context, String url, Map<String, String> params, int maxRetryTimes, ResultCallback<JSONObject> callback) {
        NetRequestMessage<JSONObject> message = NetRequestMessage.obtain();
        message.setContext(context);
        message.setUrl(url);
        message.setRequestMethod(NetRequestMessage.RequestType.ASYNC_POST);
        message.setParams(params);
        message.setMaxRetryTimes(maxRetryTimes);
        message.setCallback(callback);
        NetRequestManager.getInstance().enqueue(message);
    }

    /**
     * Messages built with the constructor are never marked in use, so recycle neither resets nor
     * pools them. Use obtain() to take part in pooling.
     */
    public void enqueueRequest(NetRequestMessage<JSONObject> message) {
        // Same as enqueue below. The manager replaces the message's callback with its proxy.
        NetRequestManager.getInstance().enqueue(message);
    }

    /**
     * Blocks the calling thread. On the main thread the manager returns a failed HttpResult with
     * an error text and sends nothing.
     */
    public HttpResult postSync(String url, Map<String, String> params) {
        NetRequestMessage<Object> message = NetRequestMessage.obtain();
        message.setUrl(url);
        message.setRequestMethod(NetRequestMessage.RequestType.SYNC_POST);
        message.setParams(params);
        return NetRequestManager.getInstance().execute(message);
    }

    public void enqueue(NetRequestMessage<JSONObject> message) {
        NetRequestManager.getInstance().enqueue(message);
    }

    public void postAsync(Context context, String url, Map<String, String> params, ResultCallback<JSONObject> callback) {
        NetRequestMessage<JSONObject> message = NetRequestMessage.obtain();
        message.setContext(context);
        message.setUrl(url);
        // Uses ASYNC here, where getAsync uses ASYNC_POST; RequestFactory picks the request class
        // from this type.
        message.setRequestMethod(NetRequestMessage.RequestType.ASYNC);
        message.setParams(params);
        message.setCallback(callback);
        NetRequestManager.getInstance().enqueue(message);
    }

    public HttpResult requestSync(String url, Map<String, String> params) {
        NetRequestMessage<Object> message = NetRequestMessage.obtain();
        message.setUrl(url);
        // Uses SYNC here, where postSync uses SYNC_POST.
        message.setRequestMethod(NetRequestMessage.RequestType.SYNC);
        message.setParams(params);
        return NetRequestManager.getInstance().execute(message);
    }

    public void uploadFile(Context context, String url, String fileName, String filePath, Map<String, String> params, boolean isShowProgress, ResultCallback<JSONObject> callback) {
        NetRequestMessage<JSONObject> message = NetRequestMessage.obtain();
        message.setContext(context);
        message.setUrl(url);
        message.setRequestMethod(NetRequestMessage.RequestType.UPLOAD);
        message.setParams(params);
        message.setShowProgress(isShowProgress);
        // fileName and filePath go on the message alongside params, for the upload request to
        // read.
        message.setFileName(fileName);
        message.setFilePath(filePath);
        message.setCallback(callback);
        NetRequestManager.getInstance().enqueue(message);
    }

    /**
     * 下载文件
     *
     * @param context       context
     * @param url           下载链接
     * @param fileName      存储文件名称
     * @param filePath      存储文件路径
     * @param isShowProgress 是否显示进度
     * @param cb      回调
     */
    public void downloadFile(Context context, String url, String fileName, String filePath, boolean isShowProgress, final ResultCallback<File> cb) {
        NetRequestMessage<File> message = NetRequestMessage.obtain();
        message.setContext(context);
        message.setUrl(url);
        message.setRequestMethod(NetRequestMessage.RequestType.DOWNLOAD);
        message.setShowProgress(isShowProgress);
        message.setFileName(fileName);
        message.setFilePath(filePath);
        // Typed for File, so the callback receives a File result rather than a JSONObject.
        message.setCallback(cb);
        NetRequestManager.getInstance().enqueue(message);
    }

    public OkHttpClient getOkHttpClient() {
        // Returns the single cookie-enabled client that the manager built and passes to every
        // request it creates.
        return NetRequestManager.getInstance().getOkHttpClient();
    }
}
