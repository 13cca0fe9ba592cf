/*
 * Uploads one local file, together with the message params, through client.upload, tagged by URL.
 * The file must exist, otherwise "file does not exist!" goes to the callback and nothing is sent.
 * The UploadCallback shows and dismisses the loading dialog keyed by URL around the transfer and
 * logs progress. It also parses the response body into a JSONObject for the message callback, and
 * parse or cast failures become onFailure, which ends in handleError.
 */
package com.lanrato.riversdk.core.net.request.async;

import android.util.Pair;

import com.lanrato.riversdk.annotation.thread.AsyncRun;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.StringResponseParser;
import com.lanrato.riversdk.net.okhttp.plus.transfer.UploadCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRequest extends AbstractNetRequest {

    private static final String TAG = "UploadRequest";

    public UploadRequest(HttpClient client) {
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
        // An exception thrown while starting the upload (such as a null file path) is reported
        // to the callback as the request's error.
        try {
            upload(netMessage);
        } catch (Exception e) {
            e.printStackTrace();
            handleError(netMessage, e);
        }
    }

    private void upload(final NetRequestMessage message) {
        // The existence check happens before the callback and request are built, so a missing file
        // never reaches the network.
        File file = new File(message.getFilePath());
        if (!file.exists()) {
            message.getCallback().callbackError("file does not exist!");
            return;
        }

        // The pair handed to .file() carries the message's fileName together with the File to
        // send.
        Pair<String, File> pair = new Pair(message.getFileName(), file);

        // StringResponseParser makes onSuccess receive the response body as a String, which is
        // then parsed as JSON.
        UploadCallback callback = new UploadCallback<String>(new StringResponseParser()) {
            @Override
            public void onSuccess(int code, String resultStr) {

                LogHelper.i(TAG, "-------------UploadRequest onSuccess------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                LogHelper.i(TAG, "code=" + code);
                LogHelper.i(TAG, "resultStr=" + resultStr);
                if (message.getCallback() == null) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }

                try {
                    // For example, a body of {"ok":1} reaches callbackSuccess as a JSONObject. A
                    // non-JSON body throws JSONException and is reported through onFailure.
                    JSONObject jsonObject = new JSONObject(resultStr);
                    message.getCallback().callbackSuccess(jsonObject);
                } catch (JSONException parseError) {
                    LogHelper.e(TAG, "return success but parse error!!!!");
                    onFailure(parseError);
                } catch (ClassCastException e) {
                    LogHelper.e(TAG, "callback error!!!!");
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable tr) {
                tr.printStackTrace();
                LogHelper.exception(TAG, tr);
                LogHelper.i(TAG, "-------------UploadRequest onFailure------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                if (message.getCallback() == null) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }

                // A NetCallback receives the Throwable, and any other callback receives only its
                // message.
                handleError(message, tr);
            }

            @Override
            public void onUIStart() {
                // This is paired with onUIFinish. Both use the URL as the key, so the dialog shown
                // here is the one dismissed there.
                if (message != null && message.shouldShowProgress()) {
                    showLoading(message.getContext(), message.getUrl());
                }
            }

            @Override
            public void onUIFinish() {
                if (message != null && message.shouldShowProgress()) {
                    dismissLoading(message.getUrl());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // The multiplication comes first so integer division keeps precision. For example,
                // 300 of 1200 bytes gives 30000 / 1200 = 25, whereas 300 / 1200 * 100 would give
                // 0.
                long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                LogHelper.i(TAG, "-------------UploadRequest onUIProgress------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                LogHelper.w(TAG, "progress:" + percent + "%");
            }
        };

        // The message params are sent along with the file, and the URL is also the request tag.
        client.upload()
              .url(message.getUrl())
              .tag(message.getUrl())
              .file(pair)
              .params(message.getParams())
              .enqueue(callback);
    }
}
