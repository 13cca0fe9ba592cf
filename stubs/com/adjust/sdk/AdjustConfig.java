// Stand-in for the Adjust SDK's AdjustConfig: the app token, environment, app secret and
// listeners that start the SDK.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        // only Adjust's server checks the signature that the secret makes
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        // no server here to send an attribution
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        // no server here to send a deferred deep link
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
        // no server here to answer tracked events
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
        // no server here to answer tracked events
    }
}
