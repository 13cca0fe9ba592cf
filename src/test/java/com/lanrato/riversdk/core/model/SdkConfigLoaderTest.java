/*
 * Checks that SdkConfigLoader.populate copies the SDK settings from the app's string resources
 * into a DataMap, and that a fresh SDKConfigDataMap loads the same settings on its first read
 * without being given a Context.
 */
package com.lanrato.riversdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigLoaderTest {

    @Test
    public void populateReadsEachSettingFromTheStringResources() {
        DataMap map = new DataMap(32);
        SdkConfigLoader.populate(RuntimeEnvironment.getApplication(), map);
        assertEquals("com", map.getStringData(SDKConfigKey.TLD));
        assertEquals("samplestudio", map.getStringData(SDKConfigKey.SLD));
        // A setting the resources don't supply is expected to be absent, not stored as an empty
        // value.
        assertFalse(map.containsKey(SDKConfigKey.STORE));

        // an empty config map refills itself lazily, with no context at hand
        assertEquals("samplestudio", new SDKConfigDataMap(32).getStringData(SDKConfigKey.SLD));
    }
}
