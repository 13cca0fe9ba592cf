/*
 * Common base for the event services. Subclasses name themselves and send their data through
 * sendRequest, which turns a Bundle into a queued asynchronous POST.
 */
package com.lanrato.riversdk.dt.track;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.NetRequestMessage;

import org.json.JSONObject;

public abstract class BaseTrackService implements TrackService {


    protected static final int STATE_INIT = 0;
    protected static final int STATE_SUCCESS = 1;
    protected static final int STATE_FAILED = -1;


    private static final String logTag = "BaseTrackService";

    protected abstract String getServiceName();


    /**
     * Both the message and the entity come from obtain() factories. The request is retried up to
     * three times and its result reaches the callback through NetRequestManager, so this method
     * returns before any reply.
     */
    protected void sendRequest(Context context, String url, Bundle params, ResultCallback<JSONObject> callback) {
        NetRequestMessage message = NetRequestMessage.obtain();
        RequestEntity requestEntity = RequestEntity.obtain(params);
        message.setContext(context);
        message.setUrl(url);
        message.setRequestMethod(NetRequestMessage.RequestType.ASYNC_POST);
        message.setParams(requestEntity);
        message.setMaxRetryTimes(3);
        message.setCallback(callback);

        NetRequestManager.getInstance().enqueue(message);
    }



}
