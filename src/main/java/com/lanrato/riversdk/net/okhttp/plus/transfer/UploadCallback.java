package com.lanrato.riversdk.net.okhttp.plus.transfer;

import com.lanrato.riversdk.net.okhttp.plus.callback.StringCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.ResponseParser;

/**
 * Result of an upload, with hooks around the transfer: onUIStart before it, onUIProgress as
 * the body goes out (at each new percent), onUIFinish before onSuccess or onFailure. The hooks
 * run on the transfer's thread; work on views must be posted to the UI thread.
 */
public abstract class UploadCallback<T> extends StringCallback<T> {

    public UploadCallback(ResponseParser<T> parser) {
        super(parser);
    }

    @Override
    public void onStart() {
        onUIStart();
    }

    public abstract void onUIStart();

    public abstract void onUIFinish();

    public abstract void onUIProgress(Progress progress);
}
