package com.lanrato.riversdk.core.model;

import java.util.HashMap;

/**
 * String values by key.
 */
public class DataMap extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public DataMap(int size) {
        super(size);
    }

    /**
     * The value, or "" when there is none.
     */
    public String getStringData(String key) {
        String value = get(key);
        return value == null ? "" : value;
    }

    public void putData(String key, String value) {
        put(key, value);
    }
}
