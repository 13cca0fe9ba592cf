package com.lanrato.riversdk.net.okhttp.plus.callback;

import com.lanrato.riversdk.net.okhttp.plus.parser.ResponseParser;

import java.io.IOException;

import okhttp3.Response;

/**
 * Result of an HTTP call made with HttpClient. onStart runs on the calling thread before the
 * call; onSuccess (a 2xx answer, parsed) or onFailure (no answer, another status, or a parse
 * error) run on the HTTP thread.
 */
public abstract class StringCallback<T> {
    private final ResponseParser<T> parser;

    public StringCallback(ResponseParser<T> parser) {
        this.parser = parser;
    }

    public void onStart() {
    }

    public abstract void onSuccess(int code, T result);

    public abstract void onFailure(Throwable tr);

    public T parse(Response response) throws IOException {
        return parser.parse(response);
    }
}
