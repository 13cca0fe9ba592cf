package com.lanrato.riversdk.core.net.request.sync;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.HttpResult;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.request.BaseNetHandler;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;

import okhttp3.Response;

/**
 * A request that blocks the calling thread and returns its HttpResult. A failure to send gives
 * an error result with the exception text.
 */
public abstract class SyncRequest extends BaseNetHandler {
    private static final String TAG = "SyncRequest";

    public SyncRequest(HttpClient client) {
        super(client);
    }

    public HttpResult execute(NetRequestMessage netMessage) {
        if (!isValid(netMessage)) {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            return new HttpResult("invalid netMessage");
        }
        try (Response response = request(netMessage).execute()) {
            return new HttpResult(response);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            return new HttpResult(e.toString());
        }
    }

    /**
     * The request to send, ready to execute.
     */
    protected abstract HttpClient.RequestBuilder request(NetRequestMessage netMessage);
}
