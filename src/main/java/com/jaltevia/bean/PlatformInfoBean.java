package com.jaltevia.bean;

import android.app.Activity;

/** The pay platform an order went through, sent inside the order report as JSON (Gson). */
public class PlatformInfoBean {
    private String packageName;
    private String platformName;
    private String platformAppId;
    private String platformExtra;
    private String platformAppKey;

    public PlatformInfoBean(Activity activity, String platformName, String platformAppId, String platformExtra,
            String platformAppKey) {
        this.packageName = activity.getPackageName();
        this.platformName = platformName;
        this.platformAppId = platformAppId;
        this.platformExtra = platformExtra;
        this.platformAppKey = platformAppKey;
    }
}
