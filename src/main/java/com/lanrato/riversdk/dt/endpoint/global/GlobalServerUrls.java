/*
 * Builds the global endpoint URLs from two host parts, sld and tld, which live in the static
 * volatile fields of ServerUrls and so are shared by every instance. The constructor loads them
 * from the DataBundle keys RiverSDK.TLD and RiverSDK.SLD, falling back to the defaults. Each host
 * is protocol, service prefix, sld and tld joined by dots, ending in a slash. Each endpoint method
 * appends its path to either the passport host or the store host.
 */
package com.lanrato.riversdk.dt.endpoint.global;

import android.text.TextUtils;

import com.lanrato.riversdk.dt.endpoint.ServerUrls;
import com.lanrato.riversdk.dt.model.SdkInformation;

public class GlobalServerUrls extends ServerUrls {
    // Path
    public static final String PASSPORT_PATH = "gpassport";
    public static final String STORE_PATH = "gstore";
    public static final String EVENTS_API_PATH = "geventsapi";

    public static final String INSTALL_INFO_PATH = "install_info";
    public static final String LOGIN_EVENT_PATH = "events_collect/login";
    public static final String ADD_SERVER_PATH = "events_collect/add_server";
    public static final String SUBMIT_PURCHASE_PATH = "google_play/submit";
    public static final String CALLBACK_PATH = "google_play/callback";

    public GlobalServerUrls() {
        loadTldSld();
    }

    /**
     * Reloads only when either part is empty, so later instances reuse the values from the first
     * load; when a reload happens, both parts are replaced together even if only one was empty.
     */
    private static void loadTldSld() {
        if (TextUtils.isEmpty(tld) || TextUtils.isEmpty(sld)) {
            tld = SdkInformation.getInstance().getDataBundle()
                    .getStringData("RiverSDK.TLD", DEFAULT_TLD);
            sld = SdkInformation.getInstance().getDataBundle()
                    .getStringData("RiverSDK.SLD", DEFAULT_SLD);
        }
    }

    @Override
    public String getPassportUrl() {
        // The service prefix comes first, then sld, then tld. The trailing slash lets the endpoint
        // methods below append a path with no separator of their own.
        return PROTOCOL + PASSPORT_PATH + DOT + sld + DOT + tld + SLASH;
    }

    @Override
    public String getStoreUrl() {
        return PROTOCOL + STORE_PATH + DOT + sld + DOT + tld + SLASH;
    }

    @Override
    public String getEventsApiUrl() {
        return PROTOCOL + EVENTS_API_PATH + DOT + sld + DOT + tld + SLASH;
    }

    // Sends install sdk info to server
    @Override
    public String getInstallInfoUrl() {
        return getPassportUrl() + INSTALL_INFO_PATH;
    }

    // Touch login info to server
    @Override
    public String getLoginEventUrl() {
        return getPassportUrl() + LOGIN_EVENT_PATH;
    }

    // Add server url for server event
    @Override
    public String getAddServerUrl() {
        return getPassportUrl() + ADD_SERVER_PATH;
    }

    // Submit purchase to server
    @Override
    public String getSubmitPurchaseUrl() {
        // The purchase submit and callback endpoints use the store host, while install, login and
        // add-server use the passport host.
        return getStoreUrl() + SUBMIT_PURCHASE_PATH;
    }

    // Purchase response confirmed on server
    @Override
    public String getCallbackUrl() {
        return getStoreUrl() + CALLBACK_PATH;
    }

}
