/*
 * Serves as the base for asynchronous handlers: each subclass implements execute for one message.
 */
package com.lanrato.riversdk.core.net.request.async;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.request.BaseNetHandler;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;

public abstract class AbstractNetRequest extends BaseNetHandler {

    public AbstractNetRequest(HttpClient client) {
        super(client);
    }

    public abstract void execute(NetRequestMessage netRequestMessage);


    /**
     * Unlike handleError, this always calls callbackError with the given string, even for a
     * NetCallback.
     */
    protected void handleErrorMessage(NetRequestMessage netMessage, String error) {
        if (netMessage == null || netMessage.getCallback() == null) {
            return;
        }
        netMessage.getCallback().callbackError(error);
    }
}
