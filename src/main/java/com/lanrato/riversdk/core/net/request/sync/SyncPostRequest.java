/*
 * Blocking form POST: post() sends the params as a UTF-8 urlencoded body, with a null value sent
 * empty, and tags the request with its URL.
 */
package com.lanrato.riversdk.core.net.request.sync;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;

/**
 * Blocking POST with the params as a form body.
 */
public class SyncPostRequest extends SyncRequest {

    public SyncPostRequest(HttpClient client) {
        super(client);
    }

    @Override
    protected HttpClient.RequestBuilder request(NetRequestMessage netMessage) {
        return client.post().url(netMessage.getUrl()).tag(netMessage.getUrl()).params(netMessage.getParams());
    }
}
