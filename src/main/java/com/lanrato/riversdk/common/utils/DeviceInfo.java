/*
 * Gathers the device, locale and battery values the SDK reports, each as a String. Calls that need
 * a context return "" when the context is missing or the value cannot be read.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Device values sent with every request. Values that need a context give "" without one.
 */
public class DeviceInfo {

    public static String getDevicePlate() {
        return "android";
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getUeAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        // ANDROID_ID can come back null, which becomes "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The IMEI where the app may read it (READ_PHONE_STATE, before Android 10); "" otherwise.
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        // There is no null check here. A null context, a missing permission, or a device on
        // Android 10 or later makes the call throw, and the catch turns each of these into "".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTimeZone() {
        // Gives the zone ID, for example "Asia/Tokyo", rather than an offset.
        return TimeZone.getDefault().getID();
    }

    /**
     * Battery charge in percent, as text.
     */
    public static String getBatteryLevel(Context context) {
        if (context == null) {
            return "";
        }
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The capacity is read as an int percent, so 85 becomes "85".
        return bm == null ? "" : String.valueOf(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        // The country can be "" when the default locale has none.
        return Locale.getDefault().getCountry();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
