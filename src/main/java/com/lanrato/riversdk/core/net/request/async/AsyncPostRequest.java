/*
 * Sends a validated message as an HTTP POST with its params. An invalid message is reported to its
 * callback as "invalid netMessage", and nothing is sent.
 */
package com.lanrato.riversdk.core.net.request.async;

import com.lanrato.riversdk.annotation.thread.AsyncRun;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;

public class AsyncPostRequest extends AbstractNetRequest {

    private static final String TAG = "AsyncPostRequest";

    public AsyncPostRequest(HttpClient client) {
        super(client);
    }

    @Override
    @AsyncRun
    public void execute(NetRequestMessage netMessage) {
        if (!isValid(netMessage)) {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            handleErrorMessage(netMessage, "invalid netMessage");
            return;
        }

        // The URL is also the request tag. DefaultStringCallback manages the dialog, turns the
        // body into a JSONObject and routes errors.
        client.post()
              .url(netMessage.getUrl())
              .tag(netMessage.getUrl())
              .params(netMessage.getParams())
              .enqueue(new DefaultStringCallback(TAG, netMessage));
    }
}
