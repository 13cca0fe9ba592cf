/*
 * Downloads a message's URL through client.download into a file named by the message's fileName
 * under its filePath. The FileCallback's start and finish hooks show and dismiss the loading
 * dialog keyed by URL, and progress is logged as a percentage. On success the File goes to the
 * message callback, and failures go through handleError. An invalid message is reported as
 * "invalid netMessage".
 */
package com.lanrato.riversdk.core.net.request.async;

import com.lanrato.riversdk.annotation.thread.AsyncRun;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.transfer.FileCallback;

import java.io.File;

public class DownloadRequest extends AbstractNetRequest {

    private static final String TAG = "DownloadReuqest";

    public DownloadRequest(HttpClient client) {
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
        // An exception thrown while starting the download is printed here and not passed to the
        // callback.
        try {
            download(netMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void download(final NetRequestMessage message) {
        // An empty file path is reported as "file does not exist!" before any request is made.
        if (StringUtils.isEmpty(message.getFilePath())) {
            message.getCallback().callbackError("file does not exist!");
            return;
        }

        // filePath is treated as a directory and created with mkdirs when it is missing.
        // FileCallback receives the directory and the file name separately.
        File file = new File(message.getFilePath());
        if (!file.exists()) {
            file.mkdirs();
        }

        client.download(message.getUrl(), new FileCallback(message.getFilePath(), message.getFileName()) {
            @Override
            public void onSuccess(File file) {
                LogHelper.i(TAG, "-------------DownloadReuqest onSuccess------------");
                LogHelper.i(TAG, "url=" + message.getUrl());

                if (message.getCallback() == null) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }

                try {
                    // A ClassCastException from a callback that expects another result type is
                    // rerouted to onFailure, so it is reported as an error.
                    message.getCallback().callbackSuccess(file);
                } catch (ClassCastException e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                LogHelper.exception(TAG, e);
                LogHelper.i(TAG, "-------------DownloadReuqest onFailure------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                if (message.getCallback() == null) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }

                // A NetCallback gets the exception itself, and any other callback gets its message
                // text.
                handleError(message, e);
            }

            @Override
            public void onUIStart() {
                // This runs paired with onUIFinish below. Both use the URL as the dialog key, so
                // they address the same dialog.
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
                // The multiplication comes before the division in long arithmetic. For example,
                // 512 of 2048 bytes gives 51200 / 2048 = 25. Dividing first would give 512 / 2048
                // = 0.
                long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                LogHelper.i(TAG, "-------------DownloadReuqest onUIProgress------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                LogHelper.w(TAG, "progress:" + percent + "%");
            }
        });
    }
}
