/*
 * Holds game-supplied role, zone, pay and event values as plain strings behind getters and
 * setters, and writes a short log line through KarmaLog. Nothing is parsed, checked or derived:
 * each setter stores its argument as given, null or empty included, and each getter returns it
 * unchanged.
 */
package com.jaltevia.bean;

import com.jaltevia.core.KarmaLog;

import java.io.Serializable;

/** The game's role, pay and event data that it hands to KarmaSDK. */
public class DataBean implements Serializable {
    /**
     * Every field is a String that stays null until its setter runs, so values such as levels,
     * amounts or balances arrive as text and any parsing is up to the reader. Because every field
     * is a String, the bean can go through Java serialization.
     */
    private String userId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String zoneId;
    private String zoneName;
    private String balance;
    private String vip;
    private String partyName;
    /**
     * createTime is kept in whatever text form the caller sends; the bean never converts it to a
     * time.
     */
    private String createTime;
    /**
     * The pay fields from here to payGoodsName, like every field from gameVersion on, never appear
     * in out's log line.
     */
    private String payTransId;
    private String payAmount;
    private String payGoodsName;
    private String gameVersion;
    private String castleLevel;
    private String totalCost;
    /**
     * The event fields below carry whatever the caller sets; nothing in the bean ties them to each
     * other or to the pay fields.
     */
    private String userDefinedEventId;
    private String eventItemId;
    private String eventAction;
    private String eventItemAttr;
    private String eventType;
    private String eventDesc;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayTransId() {
        return payTransId;
    }

    public void setPayTransId(String payTransId) {
        this.payTransId = payTransId;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayGoodsName() {
        return payGoodsName;
    }

    public void setPayGoodsName(String payGoodsName) {
        this.payGoodsName = payGoodsName;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    public void setCastleLevel(String castleLevel) {
        this.castleLevel = castleLevel;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public String getUserDefinedEventId() {
        return userDefinedEventId;
    }

    public void setUserDefinedEventId(String userDefinedEventId) {
        this.userDefinedEventId = userDefinedEventId;
    }

    public String getEventItemId() {
        return eventItemId;
    }

    public void setEventItemId(String eventItemId) {
        this.eventItemId = eventItemId;
    }

    public String getEventAction() {
        return eventAction;
    }

    public void setEventAction(String eventAction) {
        this.eventAction = eventAction;
    }

    public String getEventItemAttr() {
        return eventItemAttr;
    }

    public void setEventItemAttr(String eventItemAttr) {
        this.eventItemAttr = eventItemAttr;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    /** Logs the bean with the submit type it was sent with. */
    public void out(int submitType) {
        // The tag joins "DataBean-" with the submit type, so out(3) logs under "DataBean-3". The
        // message lists only seven fields as key:value pairs separated by commas, and string
        // concatenation writes an unset field as "null", e.g. "userId:null,roleId:42,...".
        KarmaLog.logMessage("DataBean-" + submitType, "userId:" + userId + ",roleId:" + roleId + ",roleName:" + roleName
                + ",roleLevel:" + roleLevel + ",zoneId:" + zoneId + ",vip:" + vip + ",castleLevel:" + castleLevel);
    }

}
