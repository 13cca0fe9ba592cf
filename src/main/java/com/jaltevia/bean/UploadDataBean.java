/*
 * Builds one event record. The constructor fills in the device id, game version and time; callers
 * then set the rest, and may restamp the time or replace the device id before the record is
 * written out.
 */
package com.jaltevia.bean;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jaltevia.core.GameHelp;

/**
 * One game-server event record. Gson writes it as sent and stored, so the field names are the
 * record's keys. The device id and game version are filled from the device when it is built.
 */
public class UploadDataBean {
    private String eventId;
    private String eventTime;
    private String logType;
    /**
     * param and sdkParam hold the JsonObject references passed in, so later changes to those
     * objects show up in the record.
     */
    private JsonObject param;
    private JsonObject sdkParam;
    private String sessionId;
    private String adid;
    private String accountId;
    private String gameAccountId;
    private String humanId;
    private String allianceId;
    private String shortId;
    private String gameVersion;
    private String deviceId;

    public UploadDataBean(Context context) {
        // The device id is the launch id from KarmaSDK's LaunchBean, which starts as "". A record
        // built before the launch id is set carries "" until updateDeviceId replaces it.
        deviceId = GameHelp.getLaunchId();
        // The version is the app's versionName, or "" when the package lookup fails.
        gameVersion = GameHelp.getVersionName2(context, false);
        updateEventTime();
    }

    /** Stamps the record with the current time in milliseconds. */
    public void updateEventTime() {
        // eventTime has no setter, so this method is the only way to change it after construction.
        eventTime = GameHelp.getCurrentTimeMillisString();
    }

    public void updateDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public JsonObject getParam() {
        return param;
    }

    public void setParam(JsonObject param) {
        this.param = param;
    }

    public JsonObject getSdkParam() {
        return sdkParam;
    }

    public void setSdkParam(JsonObject sdkParam) {
        this.sdkParam = sdkParam;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getGameAccountId() {
        return gameAccountId;
    }

    public void setGameAccountId(String gameAccountId) {
        this.gameAccountId = gameAccountId;
    }

    public String getHumanId() {
        return humanId;
    }

    public void setHumanId(String humanId) {
        this.humanId = humanId;
    }

    public String getAllianceId() {
        return allianceId;
    }

    public void setAllianceId(String allianceId) {
        this.allianceId = allianceId;
    }

    public String getShortId() {
        return shortId;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }

    /**
     * gameVersion can be overwritten here but has no getter; Gson still writes it because Gson
     * reads fields directly.
     */
    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }
}
