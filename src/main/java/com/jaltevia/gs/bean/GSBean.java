/*
 * Carries one tracking event: device fields captured when the bean is built, plus account, server,
 * role, event and item fields set afterwards. The constructor is private, so beans come only from
 * the static factories. getBaseBean gives a bean with device data only. getGSBean fills one from a
 * database Cursor row, first merging the stored failure reason into the base attributes nested
 * inside the source JSON. copyValue carries the non-device fields from one bean to another, and
 * getNum is the only accessor that substitutes a default.
 */
package com.jaltevia.gs.bean;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.StringTables;

public class GSBean {
    //base
    private String appId;
    private String channelId;
    /**
     * Set at field initialisation, before the constructor body runs; copyValue does not copy it,
     * so each bean keeps the launch ID it was created with unless setDeviceId is called.
     */
    private String deviceId = GameHelp.getLaunchId();
    private String model;
    private String resolution;
    private String os;
    private String network;
    private String provider;
    private String region;

    //common
    private String eventId;
    private String accountId;
    private String serverId;
    private String role;
    private String level;
    private String vip;
    private String transId;
    private JsonObject source;
    private String num;
    private String eventTime;
    private String thirteenTime;
    private String goodsName;
    private String gameVer;

    private JsonObject commonInfo;
    private String castleLevel, humanId;

    //event attr
    private String eventType;

    private String defineEventId;
    private JsonObject adDevId;
    private JsonArray abTest;
    private String action;
    private String itemId;
    private JsonObject itemAttr;
    private String userSource;
    private String eventDesc;




    /**
     * 把source的字段复制到target，设备信息、eventId、num和时间字段不复制。
     * @param source
     * @param target
     */
    public static void copyValue(GSBean source, GSBean target) {
        // Copies by plain assignment, so target and source share the same JsonObject instances for
        // source, adDevId, itemAttr and commonInfo, and a later change to one shows in both.
        // deviceId, the device fields, eventId, eventTime, thirteenTime and abTest are not copied
        // and keep target's own values.
        target.setAppId(source.getAppId());
        target.setChannelId(source.getChannelId());

        target.setAccountId(source.getAccountId());
        target.setServerId(source.getServerId());
        target.setRole(source.getRole());
        target.setLevel(source.getLevel());
        target.setVip(source.getVip());
        target.setTransId(source.getTransId());
        target.setSource(source.getSource());
        // num is copied here; when source's num is null or empty, getNum first writes its default
        // into source's field, so this call also modifies source.
        target.setNum(source.getNum());
        target.setGoodsName(source.getGoodsName());
        // These string fields pass through GameUtils.nullIfEmpty, while the fields above are
        // copied unchanged.
        target.setGameVersion(GameUtils.nullIfEmpty(source.getGameVersion()));

        target.setUserSourceAttr(GameUtils.nullIfEmpty(source.getUserSourceAttr()));
        target.setAdDeviceId(source.getAdDeviceId());
        target.setUserDefinedEventId(GameUtils.nullIfEmpty(source.getUserDefinedEventId()));
        target.setEventType(GameUtils.nullIfEmpty(source.getEventType()));

        target.setEventDesc(GameUtils.nullIfEmpty(source.getEventDesc()));
        target.setEventItemId(GameUtils.nullIfEmpty(source.getEventItemId()));
        target.setEventItemAttr(source.getEventItemAttr());
        target.setEventAction(GameUtils.nullIfEmpty(source.getEventAction()));

        target.setCommonInfo(source.getCommonInfo());

        target.setCastleLevel(source.getCastleLevel());
        target.setHumanId(source.getHumanId());
    }

    public static GSBean getBaseBean(Context context){
        return new GSBean(context);
    }

    /**
     * Every column is read before any setter runs, so if any read throws, the outer catch returns
     * a bean holding only its device fields. Exceptions from reading the row are logged and not
     * rethrown.
     */
    public static GSBean getGSBean(Context context, Cursor c){
        GSBean bean = getBaseBean(context);
        try {
            String appid = c.getString(c.getColumnIndex(StringTables.strings[31]));
            String accountId = c.getString(c.getColumnIndex(StringTables.strings[116]));
            String channelId = c.getString(c.getColumnIndex(StringTables.strings[36]));
            String eventId = c.getString(c.getColumnIndex(StringTables.strings[103]));

            String serverId = c.getString(c.getColumnIndex(StringTables.strings[55]));
            String role = c.getString(c.getColumnIndex(StringTables.strings[117]));
            String level = c.getString(c.getColumnIndex(StringTables.strings[118]));
            String vip = c.getString(c.getColumnIndex(StringTables.strings[119]));

            String transId = c.getString(c.getColumnIndex(StringTables.strings[62]));
            String source = c.getString(c.getColumnIndex(StringTables.strings[234]));
            // When the first source column is null or empty, the value from a second column is
            // used instead.
            if (source == null || TextUtils.isEmpty(source)) {
                KarmaLog.logMessage("GSBean", "getGSBean更新source字段适配，把源source字段拿过来");
                source = c.getString(c.getColumnIndex(StringTables.strings[58]));
            }
            KarmaLog.logMessage("GSBean", "source为" + source);
            // 把失败原因写入source里baseAttr的reason字段
            String failReason = c.getString(c.getColumnIndex(StringTables.strings[238]));
            // The merge below runs only when the row has a non-empty failure reason and some
            // source text; otherwise source is used exactly as read.
            if (failReason == null || TextUtils.isEmpty(failReason)) {
                KarmaLog.logMessage("GSBean", "失败原因为空");
            } else if (source != null) {
                try {
                    JsonObject sourceObj = new JsonParser().parse(source).getAsJsonObject();
                    JsonObject baseAttrObj;
                    // This value is JSON text stored inside a string, so it is parsed a second
                    // time and written back as a string below. A missing key throws here,
                    // and the inner catch then leaves source as it was read.
                    String baseAttr = sourceObj.get(StringTables.strings[216]).getAsString();
                    baseAttrObj = new JsonParser().parse(baseAttr).getAsJsonObject();
                    if (baseAttrObj != null) {
                        KarmaLog.logMessage("GSBean", "把历史失败原因插入baseAttr不为空");
                        // With no reason stored yet, the new one is added under the key. The inner
                        // object is then serialized back to a string before it goes into
                        // sourceObj, which keeps the nested-string layout it was read in.
                        JsonElement elementType = baseAttrObj.get(StringTables.strings[241]);
                        if (elementType == null) {
                            baseAttrObj.addProperty(StringTables.strings[241], failReason);
                            sourceObj.addProperty(StringTables.strings[216], baseAttrObj.toString());
                            source = sourceObj.toString();
                        } else {
                            String oldFailReason = elementType.getAsString();
                            // The substring check stops the same reason from being added twice,
                            // and no separator is inserted. For example, old "A" plus new "B"
                            // gives "AB", while new "A" leaves "A" unchanged, as does any text
                            // already contained in the old value.
                            if (!oldFailReason.contains(failReason)) {
                                String newFailReason = oldFailReason + failReason; //不同的失败原因累加起来
                                baseAttrObj.addProperty(StringTables.strings[241], newFailReason);
                                sourceObj.addProperty(StringTables.strings[216], baseAttrObj.toString());
                                source = sourceObj.toString();
                            }
                        }
                    } else {
                        KarmaLog.logMessage("GSBean", "把历史失败原因插入baseAttr为空");
                    }
                } catch (Exception e) {
                    // Malformed source or baseAttr JSON also lands here; the method then goes on
                    // with source unchanged, so the row still loads without its failure reason.
                    KarmaLog.logException("GSBean-getGSBean-gson exception");
                }
            }
            String num = c.getString(c.getColumnIndex(StringTables.strings[120]));
            String eventTime = c.getString(c.getColumnIndex(StringTables.strings[121]));
            String thirteenTime = c.getString(c.getColumnIndex(StringTables.strings[125]));
            String goodsName = c.getString(c.getColumnIndex(StringTables.strings[236]));
            bean.setAppId(appid);
            bean.setAccountId(accountId);
            bean.setChannelId(channelId);
            bean.setEventId(eventId);

            bean.setServerId(serverId);
            bean.setRole(role);
            bean.setLevel(level);
            bean.setVip(vip);

            bean.setTransId(transId);
            bean.setNum(num);
            bean.setEventTime(eventTime);
            bean.setThirteenTime(thirteenTime);
            bean.setGoodsName(goodsName);

            Gson gson = new Gson();
            // This runs after all other setters, so malformed source JSON throws into the outer
            // catch and leaves only the source field null. Gson returns null for null input, so a
            // row with no source text also gives a null source.
            bean.setSource(gson.fromJson(source, JsonObject.class));
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }
        return bean;
    }

    private GSBean(Context context){
        this.model = GameHelp.getDeviceModel(context);
        // The cast requires an Activity; any other Context throws ClassCastException here, and
        // both getBaseBean and getGSBean pass their context straight into this constructor.
        this.resolution = GameHelp.getScreenResolution((Activity) context);
        this.os = GameHelp.getPlaceholderLabel() + GameHelp.getOsVersion(context);
        this.network = GameHelp.getNetworkType(context);
        this.provider = GameHelp.getOperatorName2(context);
        this.region = GameHelp.getCountryCode();
    }

    public JsonObject getCommonInfo() {
        return commonInfo;
    }

    public void setCommonInfo(JsonObject commonInfo) {
        this.commonInfo = commonInfo;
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

    public String getUserDefinedEventId() {
        return defineEventId;
    }

    public void setUserDefinedEventId(String userDefinedEventId) {
        this.defineEventId = userDefinedEventId;
    }

    public String getGameVersion() {
        return gameVer;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVer = gameVersion;
    }

    public String getEventAction() {
        return action;
    }

    public void setEventAction(String action) {
        this.action = action;
    }

    public String getEventItemId() {
        return itemId;
    }

    public void setEventItemId(String itemId) {
        this.itemId = itemId;
    }

    public JsonObject getEventItemAttr() {
        return itemAttr;
    }

    public void setEventItemAttr(JsonObject itemAttr) {
        this.itemAttr = itemAttr;
    }

    public String getUserSourceAttr() {
        return userSource;
    }

    public void setUserSourceAttr(String userSourceAttr) {
        this.userSource = userSourceAttr;
    }

    public JsonObject getAdDeviceId() {
        return adDevId;
    }

    public void setAdDeviceId(JsonObject adDeviceId) {
        this.adDevId = adDeviceId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAppId() {
        return appId;
    }

    public JsonArray getAbTest() {
        return abTest;
    }

    public void setAbTest(JsonArray abTest) {
        this.abTest = abTest;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getLevel() {
        return level;
    }

    public String getModel() {
        return model;
    }

    public String getNetwork() {
        return network;
    }

    public String getNum() {
        // Replaces a null or empty num with a default from the string table and stores it, so the
        // first call changes the field itself.
        if(TextUtils.isEmpty(num)){
            num = StringTables.strings[75];
        }
        return num;
    }

    public String getOs() {
        return os;
    }

    public String getProvider() {
        return provider;
    }

    public String getResolution() {
        return resolution;
    }

    public String getRole() {
        return role;
    }

    public String getServerId() {
        return serverId;
    }

    public JsonObject getSource() {
        return source;
    }

    public String getThirteenTime() {
        return thirteenTime;
    }

    public String getTransId() {
        return transId;
    }

    public String getVip() {
        return vip;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSource(JsonObject source) {
        this.source = source;
    }

    public void setThirteenTime(String thirteenTime) {
        this.thirteenTime = thirteenTime;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so num shows null until getNum has filled it. The event-attribute
        // fields, commonInfo, castleLevel, humanId, gameVer and abTest are not included.
        return "{appid:" + this.appId + ",accountId:"+accountId + ",channelId:"+this.channelId + ",eventId:"+
                this.eventId + ",serverId:"+this.serverId + ",deviceId:"+this.deviceId + ",model:"+this.model + ",role:"+this.role +
                ",level:"+this.level + ",vip:"+this.vip + ",transId:"+this.transId + ",source:"+this.source + ",num:"+this.num +
                ",eventTime:"+this.eventTime + ",resolution:"+this.resolution + ",network:"+this.network + ",os:"+this.os +
                ",provider:"+this.provider+ ",thirteenTime:"+this.thirteenTime+ ",goodsName:"+this.goodsName+"}";
    }
}
