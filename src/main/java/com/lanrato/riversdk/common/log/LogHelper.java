package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.common.log.storage.LogPathManager;

/**
 * SDK logging. d and i print only in debug mode; w, e and exception always print. All lines go
 * out under one SDK tag, with the caller's tag in front of the message.
 */
public class LogHelper {
    private static String sdkTag = "RiverSDK";
    private static boolean debug = false;

    /**
     * Sets the SDK tag and the debug switch, and gives the log files their place under the app.
     */
    public static void init(Context context, String tag, boolean debugMode) {
        if (tag != null && !tag.isEmpty()) {
            sdkTag = tag;
        }
        debug = debugMode;
        LogPathManager.init(context);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(sdkTag, tag + ": " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(sdkTag, tag + ": " + msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(sdkTag, tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(sdkTag, tag + ": " + msg);
    }

    public static void exception(String tag, Throwable tr) {
        Log.e(sdkTag, tag + ": " + tr, tr);
    }
}
