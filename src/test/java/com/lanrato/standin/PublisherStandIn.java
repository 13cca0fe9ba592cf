package com.lanrato.standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the publisher stand-in once per JVM on 127.0.0.1:443, where the surefire argLine's
 * jdk.net.hosts.file sends the publisher's names (the code's URLs carry no port). Its certificate is
 * the self-signed one the build makes with keytool, which the argLine also names as this JVM's
 * javax.net.ssl.trustStore, so every okhttp client trusts it whenever it was made.
 */
public final class PublisherStandIn {

    private static final String SERVER_KEY = "com.lanrato.standin.server";

    private static PublisherServer server;
    private static String serverSecret;

    private PublisherStandIn() {
    }

    /**
     * The running stand-in, checking signs with this secret. Robolectric may load this class once per
     * sandbox: the server another sandbox started is closed first, so that this one holds the port.
     */
    public static synchronized PublisherServer server(String secret) throws Exception {
        Object running = System.getProperties().get(SERVER_KEY);
        if (server != null && running == server && secret.equals(serverSecret)) {
            return server;
        }
        if (running instanceof AutoCloseable) {
            ((AutoCloseable) running).close();
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // the first provider's TLS: under Robolectric that is Conscrypt, with which the JDK's own
        // TLS engine fails to start (its EC parameters come from Conscrypt)
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        PublisherServer started = new PublisherServer(secret);
        // other runs on this machine may hold the port for a while
        for (int attempt = 1; ; attempt++) {
            try {
                started.start(ssl, 443);
                break;
            } catch (BindException e) {
                if (attempt == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        server = started;
        serverSecret = secret;
        System.getProperties().put(SERVER_KEY, started);
        return started;
    }
}
