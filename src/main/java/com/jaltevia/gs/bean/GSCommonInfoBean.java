/*
 * Collects common device and game attributes. The constructor fills the launch ID, country,
 * language, simulate flag and memory totals on every call. It fills app version, Android ID,
 * package name and the channel extra only when a Context is given, and leaves them null otherwise.
 * castleLevel and humanId read "-1" until set, isServer is fixed at 2, and gameVer and abTest stay
 * null until their setters run.
 */
package com.jaltevia.gs.bean;

import android.content.Context;

import com.google.gson.JsonArray;
import com.jaltevia.core.GameHelp;

public class GSCommonInfoBean {
    private String castleLevel = "-1", humanId = "-1", gameVer;
    private JsonArray abTest;
    private String appVer, androidId, packageName, country, language, adid, gpsAdid;
    private int isServer;
    private int isSimulate;
    private String totalRamGB, totalRamByte;

    public GSCommonInfoBean(Context context) {
        isServer = 2;
        gpsAdid = GameHelp.getLaunchId();
        this.country = GameHelp.getCountryCode();
        this.language = GameHelp.getLanguage2();
        isSimulate = GameHelp.getSimulateFlag();
        totalRamGB = GameHelp.getTotalMemoryGb();
        totalRamByte = GameHelp.getTotalMemoryBytes();
        // A null Context is accepted; only these four fields depend on it, and every other field
        // is filled without it.
        if (context != null) {
            this.appVer = GameHelp.getVersionName2(context, true);
            this.androidId = GameHelp.getAndroidId2(context);
            this.packageName = context.getPackageName();
            adid = GameHelp.getChannelExtra(context);
        }
    }

    public String getGameVer() {
        return gameVer;
    }

    public void setGameVer(String gameVer) {
        this.gameVer = gameVer;
    }

    public JsonArray getAbTest() {
        return abTest;
    }

    public void setAbTest(JsonArray abTest) {
        this.abTest = abTest;
    }


    public String getCastleLevel() {
        return castleLevel;
    }

    public void setCastleLevel(String castleLevel) {
        this.castleLevel = castleLevel;
    }

    public String getHumanId() {
        return humanId;
    }

    public void setHumanId(String humanId) {
        this.humanId = humanId;
    }
}
