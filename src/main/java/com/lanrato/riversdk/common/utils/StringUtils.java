package com.lanrato.riversdk.common.utils;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * String helpers for checks and log output.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * The JSON text, or "null" for no object.
     */
    public static String toJsonString(JSONObject json) {
        return json == null ? "null" : json.toString();
    }

    /**
     * Readable text of any value for the log: a Bundle shows its entries, null gives "null".
     */
    public static String objectToString(Object value) {
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            StringBuilder sb = new StringBuilder("Bundle{");
            for (String key : bundle.keySet()) {
                if (sb.length() > 7) {
                    sb.append(", ");
                }
                sb.append(key).append('=').append(bundle.get(key));
            }
            return sb.append('}').toString();
        }
        return String.valueOf(value);
    }
}
