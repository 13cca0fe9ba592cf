/*
 * LinkedHashMap in access order (the third constructor argument is true) that drops its least
 * recently used entry once size exceeds the threshold, 10 by default.
 */
package com.lanrato.riversdk.dt.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class DTLRUMap<K, V> extends LinkedHashMap<K, V> {

    private static final int MAX_CAPACITY = 10;
    private int threshold = MAX_CAPACITY;

    public DTLRUMap() {
        super(16, 0.75f, true);
    }

    public DTLRUMap(int threshold) {
        super(16, 0.75f, true);
        this.threshold = threshold;
    }

    /**
     * Returns defaultValue only when the key is absent, so a key stored with null yields null.
     */
    public V get(Object key, V defaultValue) {
        return containsKey(key) ? get(key) : defaultValue;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > threshold;
    }
}
