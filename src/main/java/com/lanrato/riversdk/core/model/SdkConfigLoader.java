/*
 * Fills a DataMap with the SDK settings found as string resources, looking up each name from
 * SDKConfigKey in the app's resources and storing only non-empty results. It keeps the application
 * context from the first call that supplies one, so later calls, such as the refill from
 * SDKConfigDataMap, can pass null.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ReflectHelper;

import java.util.Map;
import java.util.Set;

public class SdkConfigLoader {
    /**
     * Written and read only under the class lock in populate.
     */
    private static Context appContext;

    /**
     * Loads the SDK config values from string resources into the given map. A null context
     * (the lazy refill of SDKConfigDataMap) uses the one an earlier call brought.
     */
    public static void populate(Context context, DataMap dataMap) {
        // The class lock serializes loads, so concurrent refills do not interleave their writes to
        // appContext or to a shared map.
        synchronized (SdkConfigLoader.class) {
            LogHelper.d("SDKParamsIniter", "initSDKConfig");
            if (context != null) {
                appContext = context.getApplicationContext();
            }
            context = appContext;

            // With no context yet, the call loads nothing.
            if(null != context){
            Map<String, String> keys = ReflectHelper.getStaticFieldMap(
                    "com.lanrato.riversdk.core.model.SDKConfigKey");
            Set<String> keySet = keys.keySet();
            for(String key : keySet) {
                String dataKey = keys.get(key);
                String value = readStringResource(context, dataKey);
                // Empty results, including a resource that cannot be found, are skipped, so any
                // value already in the map for that key is left in place.
                if (!TextUtils.isEmpty(value)) {
                    LogHelper.i("SDKConfig", key + "=" + value);
                    dataMap.putData(dataKey, value);
                }
            }
            }
        }
    }

    /**
     * Any failure in the lookup, such as a missing resource, returns "" instead of throwing.
     */
    private static String readStringResource(Context context, String key) {
        try {
            return context.getString(ResourceUtils.getStringId(context, key));
        } catch(Exception ex){
            return "";
        }
    }
}
