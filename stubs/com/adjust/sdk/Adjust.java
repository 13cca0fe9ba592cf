// Stand-in for the Adjust SDK's Adjust. There is no Adjust server here: once started (onCreate)
// the SDK logs what it would send (events, ad revenue, session starts) and sends nothing; there
// is no attribution and no adid, and no listener is ever called.
package com.adjust.sdk;

import android.util.Log;

import org.json.JSONObject;

public final class Adjust {
    private static final String TAG = "Adjust stand-in";
    private static volatile AdjustConfig config;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "started for app token " + adjustConfig.appToken + " in " + adjustConfig.environment);
    }

    public static AdjustAttribution getAttribution() {
        return null;
    }

    public static String getAdid() {
        return null;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null) {
            Log.d(TAG, "event " + event.eventToken + " not sent: no server");
        }
    }

    public static void trackAdRevenue(String source, JSONObject payload) {
        if (config != null) {
            Log.d(TAG, "ad revenue from " + source + " not sent: no server");
        }
    }

    public static void onResume() {
        if (config != null) {
            Log.d(TAG, "session resumed");
        }
    }

    public static void onPause() {
        if (config != null) {
            Log.d(TAG, "session paused");
        }
    }
}
