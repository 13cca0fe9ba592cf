package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SdkConfigLoader;

/**
 * The app's SDK settings: each SDKConfigKey value (RiverSDK.*) with its string resource.
 */
public class AppInfoBundle {

    /**
     * The settings found in the app's string resources; empty without a context.
     */
    public static Bundle build(Context context) {
        Bundle bundle = new Bundle();
        if (context == null) {
            return bundle;
        }
        DataMap values = new DataMap(32);
        SdkConfigLoader.populate(context, values);
        for (String key : values.keySet()) {
            bundle.putString(key, values.get(key));
        }
        return bundle;
    }
}
