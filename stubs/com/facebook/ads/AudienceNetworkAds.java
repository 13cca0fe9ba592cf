// Stand-in for Facebook Audience Network's AudienceNetworkAds: starting the SDK, which here has
// nothing to set up.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        // no ad network to reach: the rewarded video ads need nothing started
    }
}
