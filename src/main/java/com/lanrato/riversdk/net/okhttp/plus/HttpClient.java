/*
 * Wraps one OkHttpClient with a small request builder and a file download. get, post and upload
 * each hand out a RequestBuilder for a method. Its build turns url, params and file into a query
 * string, a UTF-8 form body or a multipart body, and enqueue or execute then sends the request.
 * For an UploadCallback the multipart body is wrapped in ProgressBody, and onUIFinish is called
 * before the result. The Builder chooses whether every request shares an in-memory cookie jar.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import android.util.Pair;

import com.lanrato.riversdk.net.okhttp.plus.callback.StringCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.transfer.FileCallback;
import com.lanrato.riversdk.net.okhttp.plus.transfer.UploadCallback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * HTTP over one OkHttpClient. get() sends the params in the query string, post() as an
 * application/x-www-form-urlencoded UTF-8 body, upload() as multipart/form-data: each param a text
 * part, the file a part named by the pair's first with the file's own name.
 */
public class HttpClient {
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    private final OkHttpClient okHttpClient;

    /**
     * Private: instances come only from Builder.build, which sets up the OkHttpClient.
     */
    private HttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public RequestBuilder get() {
        return new RequestBuilder("GET");
    }

    public RequestBuilder post() {
        return new RequestBuilder("POST");
    }

    /**
     * UPLOAD is not an HTTP verb here; build treats any method other than GET and POST as a
     * multipart POST.
     */
    public RequestBuilder upload() {
        return new RequestBuilder("UPLOAD");
    }

    /**
     * GETs url into the callback's file.
     */
    public void download(String url, final FileCallback callback) {
        // A malformed url makes Request.Builder.url throw IllegalArgumentException. That goes to
        // onFailure on the calling thread, before onUIStart and without onUIFinish.
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(e);
            return;
        }
        callback.onUIStart();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onUIFinish();
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file;
                // try-with-resources closes the response whether saving succeeds or fails.
                try (Response r = response) {
                    checkStatus(r);
                    file = callback.saveFile(r);
                } catch (IOException e) {
                    // A bad status or a write error goes through onFailure, so onUIFinish still
                    // runs before the failure is reported, just as for a network error.
                    onFailure(call, e);
                    return;
                }
                callback.onUIFinish();
                callback.onSuccess(file);
            }
        });
    }

    private static void checkStatus(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
    }

    /**
     * One request: set the url (and params, tag, file), then enqueue or execute it.
     */
    public class RequestBuilder {
        private final String method;
        private String url;
        private Object tag;
        private Map<String, String> params;
        private Pair<String, File> file;

        RequestBuilder(String method) {
            this.method = method;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder file(Pair<String, File> file) {
            this.file = file;
            return this;
        }

        /**
         * Sends the request on the calling thread; the caller closes the response.
         */
        public Response execute() throws IOException {
            // build throws IllegalArgumentException for a malformed url, and MultipartBody.Builder
            // throws IllegalStateException when an upload has neither params nor a file. Both are
            // wrapped, so callers catch only IOException.
            try {
                return okHttpClient.newCall(build(null)).execute();
            } catch (IllegalArgumentException | IllegalStateException e) {
                throw new IOException(e);
            }
        }

        /**
         * Sends the request in the background; see StringCallback for the order of calls.
         */
        public <T> void enqueue(final StringCallback<T> callback) {
            Request request;
            try {
                // The callback is passed in so that an UploadCallback's body can be wrapped for
                // progress.
                request = build(callback);
            } catch (IllegalArgumentException | IllegalStateException e) {
                callback.onFailure(e);
                return;
            }
            // onStart runs only once the request is built, so a build failure gets onFailure
            // without onStart.
            callback.onStart();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    finish(callback);
                    callback.onFailure(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    T result;
                    try (Response r = response) {
                        checkStatus(r);
                        // The body is read while the response is still open; a parse error thrown
                        // as IOException takes the failure path.
                        result = callback.parse(r);
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    finish(callback);
                    callback.onSuccess(response.code(), result);
                }
            });
        }

        /**
         * Only UploadCallback has a finish hook; a plain StringCallback gets none.
         */
        private void finish(StringCallback<?> callback) {
            if (callback instanceof UploadCallback) {
                ((UploadCallback<?>) callback).onUIFinish();
            }
        }

        private Request build(StringCallback<?> callback) {
            Request.Builder builder = new Request.Builder().tag(tag);
            // GET: HttpUrl.get rejects a malformed url with IllegalArgumentException, and
            // addQueryParameter encodes each name and value into the query.
            if ("GET".equals(method)) {
                HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        urlBuilder.addQueryParameter(e.getKey(), value(e.getValue()));
                    }
                }
                return builder.url(urlBuilder.build()).get().build();
            }
            builder.url(url);
            if ("POST".equals(method)) {
                FormBody.Builder form = new FormBody.Builder(StandardCharsets.UTF_8);
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        form.add(e.getKey(), value(e.getValue()));
                    }
                }
                return builder.post(form.build()).build();
            }
            // Any other method, here UPLOAD, gets a multipart form. The file pair is read only on
            // this path, so a file set on a GET or POST is dropped.
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    multipart.addFormDataPart(e.getKey(), value(e.getValue()));
                }
            }
            if (file != null) {
                // The part is named by file.first and carries the file's own name; the bytes are
                // read from disk when the body is written, not here.
                multipart.addFormDataPart(file.first, file.second.getName(),
                        RequestBody.create(file.second, OCTET_STREAM));
            }
            RequestBody body = multipart.build();
            // Progress is counted only when the callback is an UploadCallback; execute passes
            // null, so a blocking upload reports no progress.
            if (callback instanceof UploadCallback) {
                body = new ProgressBody(body, (UploadCallback<?>) callback);
            }
            return builder.post(body).build();
        }

        /**
         * A null param value is sent as an empty string instead of being passed to the body
         * builders as null.
         */
        private String value(String value) {
            return value == null ? "" : value;
        }
    }

    /**
     * Reports to the callback each time another percent of the body has gone out.
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadCallback<?> callback;

        ProgressBody(RequestBody body, UploadCallback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // A length of -1 (unknown) or 0 turns progress off through the total > 0 check below.
            final long total = contentLength();
            // Each writeTo call wraps the sink anew, so the counters start again if the body is
            // written a second time.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long done;
                long lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    done += byteCount;
                    // Reports only when the whole percent changes. With total 200, a write that
                    // brings done to 50 gives 50*100/200 = 25, which differs from -1 and is
                    // reported; reaching done 51 still gives 25 and is skipped.
                    if (total > 0 && done * 100 / total != lastPercent) {
                        lastPercent = done * 100 / total;
                        callback.onUIProgress(new Progress(done, total));
                    }
                }
            });
            body.writeTo(counting);
            // Okio.buffer holds written bytes; without this flush the tail would stay in the
            // wrapper and never reach the real sink or be counted.
            counting.flush();
        }
    }

    public static class Builder {
        private boolean cookie;

        /**
         * With true, cookies the servers set are kept in memory and sent back.
         */
        public Builder setCookie(boolean cookie) {
            this.cookie = cookie;
            return this;
        }

        public HttpClient build() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Without the flag, OkHttp's default jar is kept, which stores and sends no cookies.
            if (cookie) {
                builder.cookieJar(new MemoryCookieJar());
            }
            return new HttpClient(builder.build());
        }
    }

    /**
     * One list serves every host; it is guarded by synchronized on the jar, since requests on
     * different threads may reach it.
     */
    private static class MemoryCookieJar implements CookieJar {
        private final List<Cookie> cookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
            // A new cookie first replaces any stored one with the same name, domain and path, so
            // each such cookie is kept only once.
            for (Cookie cookie : list) {
                for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
                    Cookie old = it.next();
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        it.remove();
                    }
                }
                cookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            // Expired cookies are dropped only here, when a request next loads; Cookie.matches
            // checks the url against the cookie's domain, path and secure flag.
            long now = System.currentTimeMillis();
            List<Cookie> result = new ArrayList<>();
            for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() < now) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }
}
