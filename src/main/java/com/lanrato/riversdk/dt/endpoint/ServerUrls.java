package com.lanrato.riversdk.dt.endpoint;

import com.lanrato.riversdk.dt.endpoint.global.GlobalServerUrls;

/**
 * ServerUrls must be overridden and sets to global server urls as default.
 */
public abstract class ServerUrls {
    // URL templates
    public static final String PROTOCOL = "https://";
    public static final String DOT = ".";
    public static final String SLASH = "/";

    // Default Values
    public static final String DEFAULT_TLD = "example";
    public static final String DEFAULT_SLD = "publisher";

    // Special case
    public static final String GM99_CODE = "gm99";

    /**
     * Shared by every instance and filled by GlobalServerUrls only while either one is empty.
     * Volatile, so a value written on one thread is seen on others.
     */
    public static volatile String tld;
    public static volatile String sld;

    // Passport server
    public abstract String getPassportUrl();

    // Store server
    public abstract String getStoreUrl();

    // Events api
    public abstract String getEventsApiUrl();

    // Sends install sdk info to server
    public abstract String getInstallInfoUrl();

    // Touch login info to server
    public abstract  String getLoginEventUrl();

    // Add server url for server event
    public abstract String getAddServerUrl();

    // Submit purchase to server
    public abstract String getSubmitPurchaseUrl();

    // Purchase response confirmed on server
    public abstract String getCallbackUrl();

    // Builds server urls based on ptCode, global is used as default
    public static final class ServerUrlsFactory {
        /**
         * Every ptCode, null included, yields a GlobalServerUrls, and each call builds a new one.
         */
        public static ServerUrls create(String ptCode) {
            if ("global".equals(ptCode)) {
                return new GlobalServerUrls();
            } else if (GM99_CODE.equals(ptCode)) {
                return new GlobalServerUrls();
            }

            return new GlobalServerUrls();
        }
    }
}
