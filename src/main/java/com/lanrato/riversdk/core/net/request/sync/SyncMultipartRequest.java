/*
 * Blocking multipart POST: upload() makes each param a text part, with a null value sent empty and
 * the URL also used as the request tag; SyncRequest.execute sends it.
 */
package com.lanrato.riversdk.core.net.request.sync;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;

/**
 * Blocking POST with the params as multipart/form-data text parts.
 */
public class SyncMultipartRequest extends SyncRequest {

    public SyncMultipartRequest(HttpClient client) {
        super(client);
    }

    @Override
    protected HttpClient.RequestBuilder request(NetRequestMessage netMessage) {
        return client.upload().url(netMessage.getUrl()).tag(netMessage.getUrl()).params(netMessage.getParams());
    }
}
