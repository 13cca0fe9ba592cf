package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Time stamps, Activity and Dialog state checks, and the device's advertising id.
 */
public class TimeUtils {
    private static final String AD_ID_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    /**
     * Seconds since the epoch, as text.
     */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * True for an Activity that is neither finishing nor destroyed; false for any other context.
     */
    public static boolean isActivityValid(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Dismisses a showing dialog; null or a dialog whose window is gone is ignored.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Google advertising id when Google Play services are in the app; otherwise, or when the
     * lookup fails, a new random id. Blocks: call it off the main thread. Callers store the result.
     */
    public static String getGoogleAdId(Context context) {
        try {
            Class<?> client = Class.forName(AD_ID_CLIENT);
            Method getInfo = client.getMethod("getAdvertisingIdInfo", Context.class);
            Object info = getInfo.invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            if (id != null && !id.toString().isEmpty()) {
                return id.toString();
            }
        } catch (Throwable e) {
            // no Google Play services, or no id: fall back below
        }
        return UUID.randomUUID().toString();
    }
}
