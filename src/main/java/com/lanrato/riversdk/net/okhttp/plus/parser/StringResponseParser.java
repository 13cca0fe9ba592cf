/*
 * Reads the whole body as a string in the charset OkHttp finds for it; a response with no body
 * gives an empty string.
 */
package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The response body as text.
 */
public class StringResponseParser implements ResponseParser<String> {

    @Override
    public String parse(Response response) throws IOException {
        ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }
}
