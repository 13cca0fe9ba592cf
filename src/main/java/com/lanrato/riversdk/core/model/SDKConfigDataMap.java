/*
 * A DataMap for SDK config values. On a missing or empty read it has SdkConfigLoader fill the map
 * from string resources, then reads once more.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.utils.StringUtils;

public class SDKConfigDataMap extends DataMap {
    private static final long serialVersionUID = 1L;

    public SDKConfigDataMap(int size) {
        super(size);
    }

    @Override
    public String getStringData(String key) {
        String value = super.getStringData(key);
        if (StringUtils.isEmpty(value)) {
            // try to fill in the SDK config values, then read again
            SdkConfigLoader.populate(null, this);
            value = super.getStringData(key);
        }
        return value;
    }
}
