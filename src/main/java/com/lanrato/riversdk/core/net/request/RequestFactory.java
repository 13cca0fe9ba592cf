/*
 * Maps a message's request method to a new handler built on the given HttpClient. SYNC and
 * SYNC_POST give synchronous handlers, and ASYNC, ASYNC_POST, DOWNLOAD and UPLOAD give
 * asynchronous ones. Callers must check for a null result.
 */
package com.lanrato.riversdk.core.net.request;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.request.async.AbstractNetRequest;
import com.lanrato.riversdk.core.net.request.async.AsyncGetRequest;
import com.lanrato.riversdk.core.net.request.async.AsyncPostRequest;
import com.lanrato.riversdk.core.net.request.async.DownloadRequest;
import com.lanrato.riversdk.core.net.request.async.UploadRequest;
import com.lanrato.riversdk.core.net.request.sync.SyncMultipartRequest;
import com.lanrato.riversdk.core.net.request.sync.SyncPostRequest;
import com.lanrato.riversdk.core.net.request.sync.SyncRequest;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;

public class RequestFactory {
    // Returns null when the request method is not a synchronous one
    public static SyncRequest createSyncRequest(HttpClient client, NetRequestMessage netRequestMessage) {
        // A new handler is built on each call. Nothing is cached between calls.
        SyncRequest syncRequest = null;
        switch (netRequestMessage.getRequestMethod()) {
            case NetRequestMessage.RequestType.SYNC:
                // SYNC is served by SyncPostRequest and SYNC_POST by SyncMultipartRequest. Keep
                // this pairing when adding request types.
                syncRequest = new SyncPostRequest(client);
                break;
            case NetRequestMessage.RequestType.SYNC_POST:
                syncRequest = new SyncMultipartRequest(client);
                break;
        }
        return syncRequest;
    }

    // Returns null when the request method is not an asynchronous one
    public static AbstractNetRequest createAsyncRequest(HttpClient client, NetRequestMessage netRequestMessage) {
        AbstractNetRequest asyncRequest = null;
        switch (netRequestMessage.getRequestMethod()) {
            case NetRequestMessage.RequestType.ASYNC:
                // ASYNC sends a GET, and ASYNC_POST sends a POST.
                asyncRequest = new AsyncGetRequest(client);
                break;

            case NetRequestMessage.RequestType.ASYNC_POST:
                asyncRequest = new AsyncPostRequest(client);
                break;

            case NetRequestMessage.RequestType.DOWNLOAD:
                asyncRequest = new DownloadRequest(client);
                break;

            case NetRequestMessage.RequestType.UPLOAD:
                asyncRequest = new UploadRequest(client);
                break;
        }
        return asyncRequest;
    }
}
