package com.lanrato.riversdk.core.model;

import android.os.Bundle;

/**
 * A DataMap filled from a Bundle, with defaults for absent values.
 */
public class DataBundle extends DataMap {
    private static final long serialVersionUID = 1L;

    public DataBundle() {
        super(16);
    }

    /**
     * Adds each non-null entry as text.
     */
    public void putBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                put(key, String.valueOf(value));
            }
        }
    }

    /**
     * The value, or def when it is absent or empty.
     */
    public String getStringData(String key, String def) {
        String value = getStringData(key);
        return value.isEmpty() ? def : value;
    }

    /**
     * True for "true" in any case; def when absent or empty.
     */
    public boolean getBoolData(String key, boolean def) {
        String value = getStringData(key);
        return value.isEmpty() ? def : Boolean.parseBoolean(value);
    }
}
