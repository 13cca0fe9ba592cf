/*
 * Checks how RequestEntity.obtain builds an entity: the installed provider's public parameters go
 * in first and the caller's values override them. Every value reads back as a string, and a
 * recycled entity is handed out again by the next obtain.
 */
package com.lanrato.riversdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestEntityTest {

    /**
     * The provider is static, so it is cleared after each test to keep later tests in this sandbox
     * from picking it up.
     */
    @After
    public void noProvider() {
        RequestEntity.init(null);
    }

    @Test
    public void obtainAddsThePublicParamsUnderTheCallersValues() {
        // requests of earlier tests in this sandbox may have left entities in the pool (at most 5)
        for (int i = 0; i < 5; i++) {
            // These five are never recycled, so the pool is empty and fromMap becomes its only
            // entity once recycled below.
            RequestEntity.obtain(new HashMap<String, Object>());
        }
        RequestEntity.init(new RequestEntity.PublicParamsProvider() {
            @Override
            public Map<String, String> createPublicParams() {
                Map<String, String> common = new HashMap<>();
                common.put("appId", "1");
                common.put("sdkVersion", "7");
                return common;
            }
        });
        Map<String, Object> values = new HashMap<>();
        values.put("appId", 2);
        values.put("gone", null);
        RequestEntity fromMap = RequestEntity.obtain(values);
        // The caller's Integer 2 beats the provider's "1" and reads back as "2"; the null under
        // "gone" reads back as the empty string.
        assertEquals("2", fromMap.getValue("appId"));
        assertEquals("7", fromMap.getValue("sdkVersion"));
        assertEquals("", fromMap.getValue("gone"));

        fromMap.recycle();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLast", true);
        RequestEntity fromBundle = RequestEntity.obtain(bundle);
        assertSame(fromMap, fromBundle);
        // Three entries are appId and sdkVersion from the provider plus isLast, so recycling
        // dropped the earlier caller values.
        assertEquals(3, fromBundle.size());
        assertEquals("true", fromBundle.getValue("isLast"));
        // The JSON source has no appId, so the provider's "1" stays.
        assertEquals("1", RequestEntity.obtain("{\"part\":3}").getValue("appId"));
    }
}
