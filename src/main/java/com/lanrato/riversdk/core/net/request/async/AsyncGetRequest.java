/*
 * Sends a validated message as an HTTP GET through the shared client. An invalid message is
 * reported to its callback as "invalid netMessage", and nothing is sent.
 */
package com.lanrato.riversdk.core.net.request.async;

import com.lanrato.riversdk.annotation.thread.AsyncRun;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;

public class AsyncGetRequest extends AbstractNetRequest {

    private static final String TAG = "AsyncGetRequest";

    public AsyncGetRequest(HttpClient client) {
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

        // The URL doubles as the request tag. DefaultStringCallback handles the loading dialog,
        // JSON parsing and error routing.
        client.get()
              .url(netMessage.getUrl())
              .tag(netMessage.getUrl())
              .params(netMessage.getParams())
              .enqueue(new DefaultStringCallback(TAG, netMessage));
    }
}
