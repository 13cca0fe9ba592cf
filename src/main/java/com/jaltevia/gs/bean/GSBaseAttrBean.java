/*
 * Holds base attributes for one record. The constructor fills package name, language, country,
 * Android ID and app version from the Context and GameHelp. Fail reason, user source, ad device
 * IDs, game version and the A/B test list stay null until their setters are called. The accessors
 * pass JSON objects straight through, so callers share the same instances.
 */
package com.jaltevia.gs.bean;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaltevia.core.GameHelp;

public class GSBaseAttrBean {
    private String bundleId;
    private String failReason;
    private String language;
    private String country;
    private String androidId;
    private String userSource;
    private String appVer;
    private JsonObject adDevIdList;
    private String gameVer;
    private JsonArray abTest;

    /**
     * The context must be non-null, because getPackageName is called on it directly and the
     * GameHelp calls receive it too.
     */
    public GSBaseAttrBean(Context context) {
        bundleId = context.getPackageName();
        language = GameHelp.getLanguage2();
        country = GameHelp.getCountryCode();
        androidId = GameHelp.getAndroidId2(context);
        appVer = GameHelp.getVersionName2(context, true);
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public String getUserSourceAttr() {
        return userSource;
    }

    public void setUserSourceAttr(String userSource) {
        this.userSource = userSource;
    }

    public JsonObject getAdDeviceId() {
        return adDevIdList;
    }

    public void setAdDeviceId(JsonObject adDeviceId) {
        adDevIdList = adDeviceId;
    }

    public String getGameVersion() {
        return gameVer;
    }

    public void setGameVersion(String gameVer) {
        this.gameVer = gameVer;
    }

    public JsonArray getAbTest() {
        return abTest;
    }

    public void setAbTest(JsonArray abTest) {
        this.abTest = abTest;
    }
}
