// Stand-in for the publisher's servers that the riversdk talks to and that can't be had here:
// the tracking server (https://gpassport.<sld>.<tld>/ install_info, events_collect/login,
// events_collect/add_server; https://gstore.<sld>.<tld>/ google_play/submit, google_play/callback)
// and the log upload server (https://uploads.example/sdkLog/ createUpload, resumeUpload, uploadPart).
// It checks each request's required fields and sign (lowercase hex MD5 of the UTF-8 concatenation
// the client builds, with the secret it is given), hands out user ids, order ids, upload ids and
// tokens, and stores uploaded parts. As a billing stand-in it answers every purchase callback
// unpaid, unless a test has called setPaid for that purchase.
package com.lanrato.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class PublisherServer implements AutoCloseable {

    private static final String UPLOAD_LEVEL = "1";
    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    private final String secret;
    private HttpsServer server;
    private ExecutorService executor;

    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final Map<String, String> uidByGameUid = new HashMap<>();
    private final Map<String, String> accountByUid = new HashMap<>();
    private final Map<String, String> cpOrderIdByOrderId = new HashMap<>();
    private final Set<String> paidPurchases = new HashSet<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastId = 100000;

    // the upload config createUpload hands out
    private String uploadModel = "0";
    private int sliceKiB = 256;
    private String gameLogPath = "";

    private static class Upload {
        String token;
        int lastPart;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();
    }

    private static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    public PublisherServer(String secret) {
        this.secret = secret;
    }

    /** Serves HTTPS on 127.0.0.1:port with the given context's certificate. */
    public synchronized void start(SSLContext sslContext, int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "publisher-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                PublisherServer.this.handle(exchange);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    @Override
    public void close() {
        stop();
    }

    /** Marks a purchase (its purchaseData) as paid, so its callback is answered with success. */
    public synchronized void setPaid(String purchaseData) {
        paidPurchases.add(purchaseData);
    }

    /** The config that later createUpload answers carry: model "1" asks for Wi-Fi only. */
    public synchronized void setUploadConfig(String model, int sliceKiB, String gameLogPath) {
        this.uploadModel = model;
        this.sliceKiB = sliceKiB;
        this.gameLogPath = gameLogPath;
    }

    /** Params of every request received on a path such as "/events_collect/login", oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        return new ArrayList<>(requests.getOrDefault(path, new ArrayList<>()));
    }

    /** Upload ids handed out, oldest first. */
    public synchronized List<String> uploadIds() {
        return new ArrayList<>(uploads.keySet());
    }

    /** The parts of an upload joined in order, or null until its last part and all before it are in. */
    public synchronized byte[] joinedParts(String uploadId) {
        Upload upload = uploads.get(uploadId);
        if (upload == null || upload.lastPart == 0 || heldFromFirst(upload) < upload.lastPart) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int part = 1; part <= upload.lastPart; part++) {
            out.writeBytes(upload.parts.get(part));
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            byte[] file = readParams(exchange, params);
            String path = exchange.getRequestURI().getPath();
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            String route = host.split("\\.")[0] + path;
            boolean upload = route.startsWith("uploads/");
            JsonObject answer;
            synchronized (this) {
                if (!requests.containsKey(path)) {
                    requests.put(path, new ArrayList<Map<String, String>>());
                }
                requests.get(path).add(params);
                try {
                    answer = answer(route, params, file);
                } catch (Refused e) {
                    answer = reply(0, e.getMessage(), new JsonObject(), upload);
                }
            }
            if (answer == null) {
                send(exchange, 404, reply(0, "no such path: " + host + path, new JsonObject(), upload));
            } else {
                send(exchange, 200, answer);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject answer(String route, Map<String, String> p, byte[] file) throws Refused {
        switch (route) {
            case "gpassport/install_info":
                require(p, "gameId", "gameCode", "timeStamp", "sign");
                checkSign(p, p.get("gameId") + p.get("gameCode") + p.get("timeStamp") + secret);
                return reply(1, "success", new JsonObject(), false);
            case "gpassport/events_collect/login":
                return login(p);
            case "gpassport/events_collect/add_server":
                require(p, "gameId", "gameCode", "timeStamp", "sign", "gameUid", "gameServerId", "roleId",
                        "roleName", "roleLevel");
                checkSign(p, p.get("gameUid") + p.get("gameCode") + p.get("timeStamp") + secret);
                String uid = get(p, "uid");
                if (!uid.isEmpty() && !get(p, "loginName").equals(accountByUid.get(uid))) {
                    throw new Refused("uid and loginName are not from a login here");
                }
                return reply(1, "success", new JsonObject(), false);
            case "gstore/google_play/submit":
                return submit(p);
            case "gstore/google_play/callback":
                return callback(p);
            case "uploads/sdkLog/createUpload":
                return createUpload(p);
            case "uploads/sdkLog/resumeUpload":
                require(p, "gameId", "gameCode", "timeStamp", "uploadId");
                Upload upload = upload(p);
                JsonObject data = new JsonObject();
                data.addProperty("uploadId", p.get("uploadId"));
                // the parts held from part 1 on
                data.addProperty("parts", String.valueOf(heldFromFirst(upload)));
                return reply(1, "success", data, true);
            case "uploads/sdkLog/uploadPart":
                return uploadPart(p, file);
            default:
                return null;
        }
    }

    private JsonObject login(Map<String, String> p) throws Refused {
        require(p, "gameId", "gameCode", "timeStamp", "sign", "gameUid");
        checkSign(p, p.get("gameUid") + p.get("gameCode") + p.get("timeStamp") + secret);
        String key = p.get("gameId") + "/" + p.get("gameUid");
        String uid = uidByGameUid.get(key);
        if (uid == null) {
            uid = nextId();
            uidByGameUid.put(key, uid);
            accountByUid.put(uid, "player" + uid);
        }
        JsonObject data = new JsonObject();
        data.addProperty("UID", uid);
        data.addProperty("LOGIN_ACCOUNT", accountByUid.get(uid));
        return reply(1, "success", data, false);
    }

    private JsonObject submit(Map<String, String> p) throws Refused {
        require(p, "gameId", "gameCode", "timeStamp", "sign", "gameUid", "cpOrderId", "roleId", "roleLevel",
                "serverId", "productId");
        checkSign(p, secret + p.get("gameId") + p.get("serverId") + get(p, "loginAccount") + p.get("productId")
                + p.get("cpOrderId") + get(p, "localMoney") + get(p, "localCurrency") + p.get("timeStamp"));
        String orderId = "GP" + nextId();
        cpOrderIdByOrderId.put(orderId, p.get("cpOrderId"));
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        return reply(1, "success", data, false);
    }

    private JsonObject callback(Map<String, String> p) throws Refused {
        require(p, "gameId", "gameCode", "timeStamp", "sign", "gameUid", "cpOrderId", "orderId", "purchaseData",
                "dataSignature");
        checkSign(p, secret + p.get("purchaseData") + p.get("dataSignature") + p.get("orderId") + p.get("timeStamp"));
        if (!p.get("cpOrderId").equals(cpOrderIdByOrderId.get(p.get("orderId")))) {
            throw new Refused("orderId " + p.get("orderId") + " was not submitted for cpOrderId " + p.get("cpOrderId"));
        }
        if (!paidPurchases.contains(p.get("purchaseData"))) {
            throw new Refused("purchase not paid");
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderId", p.get("orderId"));
        return reply(1, "success", data, false);
    }

    private JsonObject createUpload(Map<String, String> p) throws Refused {
        require(p, "gameId", "gameCode", "timeStamp");
        String uploadId = get(p, "uploadId");
        Upload upload;
        if (uploadId.isEmpty()) {
            uploadId = "UP" + nextId();
            upload = new Upload();
            uploads.put(uploadId, upload);
        } else {
            upload = upload(p);
        }
        byte[] token = new byte[16];
        random.nextBytes(token);
        upload.token = hex(token);
        JsonObject config = new JsonObject();
        config.addProperty("level", UPLOAD_LEVEL);
        config.addProperty("model", uploadModel);
        config.addProperty("slice", String.valueOf(sliceKiB));
        config.addProperty("path", gameLogPath);
        config.addProperty("sign", md5(get(p, "packageName") + get(p, "channelId") + uploadModel + UPLOAD_LEVEL
                + gameLogPath));
        JsonObject data = new JsonObject();
        data.addProperty("isAllowed", 1);
        data.addProperty("uploadId", uploadId);
        data.addProperty("token", upload.token);
        data.add("config", config);
        return reply(1, "success", data, true);
    }

    private JsonObject uploadPart(Map<String, String> p, byte[] file) throws Refused {
        require(p, "gameId", "gameCode", "timeStamp", "uploadId", "token", "partNumber", "isLast", "size");
        Upload upload = upload(p);
        if (!p.get("token").equals(upload.token)) {
            throw new Refused("invalid token");
        }
        int part;
        try {
            part = Integer.parseInt(p.get("partNumber"));
        } catch (NumberFormatException e) {
            throw new Refused("partNumber is not a number");
        }
        if (part < 1 || (upload.lastPart > 0 && part > upload.lastPart)) {
            throw new Refused("partNumber out of range: " + part);
        }
        if (file == null || !String.valueOf(file.length).equals(p.get("size"))) {
            throw new Refused("file part missing or not of the given size");
        }
        upload.parts.put(part, file);
        if ("1".equals(p.get("isLast"))) {
            upload.lastPart = part;
        }
        JsonObject data = new JsonObject();
        data.addProperty("uploadId", p.get("uploadId"));
        data.addProperty("part", part);
        return reply(1, "success", data, true);
    }

    private Upload upload(Map<String, String> p) throws Refused {
        Upload upload = uploads.get(p.get("uploadId"));
        if (upload == null) {
            throw new Refused("unknown uploadId " + p.get("uploadId"));
        }
        return upload;
    }

    private static int heldFromFirst(Upload upload) {
        int held = 0;
        while (upload.parts.containsKey(held + 1)) {
            held++;
        }
        return held;
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static void require(Map<String, String> p, String... keys) throws Refused {
        for (String key : keys) {
            if (get(p, key).isEmpty()) {
                throw new Refused("missing " + key);
            }
        }
    }

    private static void checkSign(Map<String, String> p, String signed) throws Refused {
        if (!md5(signed).equals(p.get("sign"))) {
            throw new Refused("sign mismatch");
        }
    }

    private static String get(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Tracking answers carry result; upload answers carry code as well, which is what the upload client reads. */
    private static JsonObject reply(int result, String msg, JsonObject data, boolean upload) {
        JsonObject answer = new JsonObject();
        if (upload) {
            answer.addProperty("code", result);
        }
        answer.addProperty("result", result);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Puts the query string's params and the body's (form-urlencoded, or multipart text parts) into
     * params; returns the bytes of a multipart part named "file", or null.
     */
    private static byte[] readParams(HttpExchange exchange, Map<String, String> params) throws IOException {
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            return parseMultipart(body, boundary, params);
        }
        return null;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        // the first delimiter has no CRLF before it; a CRLF put in front lets one search find them all
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            int contentStart = indexOf(data, headersEnd, start);
            int next = contentStart < 0 ? -1 : indexOf(data, delimiter, contentStart + headersEnd.length);
            if (next < 0) {
                break;
            }
            String headers = new String(data, start, contentStart - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, contentStart + headersEnd.length, next);
            Matcher name = PART_NAME.matcher(headers);
            if (name.find()) {
                if ("file".equals(name.group(1))) {
                    file = content;
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
