/*
 * Runs a JDK HttpServer on a free loopback port whose handler records the method, raw query,
 * Content-Type and body of every request in a queue, then replies with the status and body last
 * set by answer. Tests build URLs with url, read requests in arrival order with take, and close
 * the server when done, while Result lets a test block until a ResultCallback fires.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A loopback HTTP server that keeps each request it gets and gives one set answer. */
public class TestServer implements AutoCloseable {
    public static class Received {
        public String method;
        public String query;
        public String contentType;
        public String body;
    }

    private final HttpServer server;
    private final BlockingQueue<Received> received = new LinkedBlockingQueue<>();
    /**
     * Volatile because the handler threads read what answer sets on the test thread.
     */
    private volatile int status = 200;
    private volatile byte[] answer = new byte[0];

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port; url reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Received r = new Received();
                r.method = exchange.getRequestMethod();
                r.query = exchange.getRequestURI().getRawQuery();
                r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                r.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // The request is queued before the reply is sent, so once a client has its answer,
                // take finds the request.
                received.add(r);
                // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of
                // unknown length.
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        // A cached pool serves requests concurrently, so overlapping or retried calls are not kept
        // waiting.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public TestServer answer(int status, String body) {
        this.status = status;
        this.answer = body.getBytes(StandardCharsets.UTF_8);
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Returns null if nothing arrives within ten seconds.
     */
    public Received take() throws InterruptedException {
        return received.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Counts only requests not yet taken, so each take lowers it.
     */
    public int count() {
        return received.size();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Decodes "a=1&b=2" (a form body or a query string). */
    public static Map<String, String> decode(String form) {
        Map<String, String> map = new HashMap<>();
        // A pair without "=" maps to the empty string, and a repeated key keeps its last value.
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    /** A ResultCallback that a test waits on. */
    public static class Result<T> implements ResultCallback<T> {
        /**
         * Set to one, so the first callback releases await; a later callback still overwrites its
         * field.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        public volatile T data;
        public volatile String error;

        @Override
        public void callbackSuccess(T data) {
            this.data = data;
            done.countDown();
        }

        @Override
        public void callbackError(String msg) {
            this.error = msg;
            done.countDown();
        }

        public Result<T> await() throws InterruptedException {
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("no callback");
            }
            return this;
        }
    }
}
