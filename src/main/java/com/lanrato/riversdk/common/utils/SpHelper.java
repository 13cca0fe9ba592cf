/*
 * Reads and writes typed values in private SharedPreferences files, with the file chosen by name
 * on each call. Every method first gets the file through sp, which yields null for a null context,
 * so reads return the caller's default and writes are skipped. Writes use apply, which updates the
 * in-memory values at once and saves to disk in the background, so a read right after a write sees
 * the new value. putBundle maps Bundle entries onto the typed editor calls and commits them
 * together.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * SharedPreferences by file name. Without a context a read gives the default and a write does
 * nothing.
 */
public class SpHelper {

    private static SharedPreferences sp(Context context, String spName) {
        return context == null ? null : context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String spName, String key, String value) {
        SharedPreferences sp = sp(context, spName);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static String getString(Context context, String spName, String key, String defValue) {
        SharedPreferences sp = sp(context, spName);
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void putBoolean(Context context, String spName, String key, boolean value) {
        SharedPreferences sp = sp(context, spName);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String spName, String key, boolean defValue) {
        SharedPreferences sp = sp(context, spName);
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putInt(Context context, String spName, String key, int value) {
        SharedPreferences sp = sp(context, spName);
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public static int getInt(Context context, String spName, String key, int defValue) {
        SharedPreferences sp = sp(context, spName);
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public static void putLong(Context context, String spName, String key, long value) {
        SharedPreferences sp = sp(context, spName);
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public static long getLong(Context context, String spName, String key, long defValue) {
        SharedPreferences sp = sp(context, spName);
        return sp == null ? defValue : sp.getLong(key, defValue);
    }

    /**
     * Stores each entry under its key: booleans, ints and longs as such, anything else as text.
     */
    public static void putBundle(Context context, String spName, Bundle bundle) {
        SharedPreferences sp = sp(context, spName);
        // A null bundle does nothing, the same as a missing context, so no editor is opened.
        if (sp == null || bundle == null) {
            return;
        }
        // One editor holds all the entries, so a single apply writes the whole bundle together.
        SharedPreferences.Editor editor = sp.edit();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                // Other types, such as a float or a String, are stored as their String.valueOf
                // text, so a float 1.5 becomes "1.5" and can be read back only through getString.
                // A null entry passes null, which removes that key.
                editor.putString(key, value == null ? null : String.valueOf(value));
            }
        }
        editor.apply();
    }
}
