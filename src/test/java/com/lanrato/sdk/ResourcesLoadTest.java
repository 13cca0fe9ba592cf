package com.lanrato.sdk;

import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesLoadTest {
    @Test
    public void stringIsFoundByName() {
        Context c = RuntimeEnvironment.getApplication();
        assertNotEquals(0, c.getResources().getIdentifier("r1_sdk_request_timeout", "string", c.getPackageName()));
    }
}
