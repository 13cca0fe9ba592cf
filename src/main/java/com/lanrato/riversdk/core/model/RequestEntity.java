/*
 * A String-to-String map of request parameters drawn from a small static pool. Each obtain variant
 * takes a pooled entity not marked in use, or makes a new one. It then adds the public parameters
 * from the registered provider, copies in the caller's Bundle, Map or JSON object, and marks the
 * entity in use. recycle clears the entity and offers it back to the pool, which keeps at most
 * five. The class also defines the shared key names for request fields, and toString renders the
 * entries as a JSON object.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *   RequestEntity 本质是一个Map对象，用于参数的传输。
 *   该对象为复用对象，使用后需要手动调用 recycle 进行回收.
 */

public class RequestEntity extends HashMap<String, String> implements Serializable {
    /**
     * Set by every obtain and cleared by recycle; pollAvailable discards any pooled entity that is
     * still flagged.
     */
    private volatile boolean inUse; //标记是否正在被使用
    private static final long serialVersionUID = 3923922302930290L;

    public interface PublicParamsProvider{
        Map<String, String> createPublicParams();
    }
    /**
     * Static and shared by all entities; while it is null, no public parameters are added.
     */
    public static PublicParamsProvider publicParamsProvider;

    /**
     * Entities obtained before this call carry no public parameters.
     */
    public static void init(PublicParamsProvider provider) {
        publicParamsProvider = provider;
    }

    private static class EntityPool {
        // max pool size.
        private static final int MAX_POOL_SIZE = 5;
        /**
         * A plain ArrayDeque guarded by the synchronized obtain and release methods; release keeps
         * it at no more than five entries, below the capacity hint.
         */
        private static final Deque<RequestEntity> pool = new ArrayDeque<>(MAX_POOL_SIZE + 3);

        /**
         * Takes entities from the head until it finds one not in use; any in-use entity it meets
         * is removed and not put back. It is called only from the synchronized methods.
         */
        private static RequestEntity pollAvailable() {
            if (pool.size() == 0) {
                return null;
            }
            while (!pool.isEmpty()) {
                RequestEntity entity = pool.poll();
                if(!entity.isInUse()) {
                    return entity;
                }
            }
            return null;
        }

        /**
         * Returns an entity holding only the public parameters.
         */
        private static synchronized RequestEntity obtainDefault(){
            RequestEntity res = pollAvailable();
            if(res == null) {
                res = new RequestEntity();
            }
            res.putPublicParams();
            res.markInUse();
            return res;
        }

        private static synchronized RequestEntity obtainFromBundle(Bundle bundle) {
            RequestEntity res = pollAvailable();
            if(res == null) {
                res = new RequestEntity();
            }
            res.putPublicParams();
            // Caller values are copied after the public parameters, so when a key is shared the
            // caller's value wins; the same holds for the Map and JSON variants.
            res.putBundle(bundle);
            res.markInUse();
            return res;
        }

        private static synchronized RequestEntity obtainFromMap(Map<String, Object> map) {
            RequestEntity res = pollAvailable();
            if(res == null) {
                res = new RequestEntity();
            }
            res.putPublicParams();
            res.putObjMap(map);
            res.markInUse();
            return res;
        }

        private static synchronized RequestEntity obtainFromJson(String json) {
            RequestEntity res = pollAvailable();
            if (res == null) {
                res = new RequestEntity();
            }
            res.putPublicParams();
            res.putJsonStr(json);
            res.markInUse();
            return res;
        }

        /**
         * Once five entities are pooled, further recycled ones are not kept.
         */
        private static synchronized void release(RequestEntity entity) {
            if (entity == null) {
                return;
            }
            if (pool.size() >= MAX_POOL_SIZE) {
                return;
            }
            pool.add(entity);
        }
    }


    /**
     * Request key names. Some share a string, so they address the same map entry: APPID and
     * ONESTORE_APPID are both appId, and AUTHCODE and CODE are both code.
     */
    public static final String SEND_ID = "SEND_ID";
    public static final String APPID = "appId";
    public static final String CHANNELSOURCE = "channelSource";
    public static final String CHANNELID = "channelId";
    public static final String TIMESTAMP = "timeStamp";
    public static final String SDKVERSION = "sdkVersion";
    public static final String PACKAGENAME = "packageName";
    public static final String ANDROIDID = "androidid";
    public static final String UEANDROIDID = "ueAndroidId";

    public static final String CID = "cid";

    public static final String PARAMS = "params";

    public static final String USERID = "userId";
    public static final String UID = "uid";

    public static final String SIGN = "sign";

    public static final String LANGUAGE = "language";
    public static final String APP_LANGUAGE = "appLanguage";
    public static final String TIMEZONE = "timeZone";

    public static final String GAMEID = "gameId";
    public static final String PLAYERID = "playerId";
    public static final String PLAYERSIGN = "playerSign";
    public static final String SDKCHANNEL = "sdkChannel";

    public static final String PACKAGEVERSION = "packageVersion";

    public static final String SERVERCODE = "gameServerId";

    public static final String DEVICEID = "deviceId";
    public static final String DEVICE = "device";

    public static final String DEVICEPLATE = "devicePlate";
    public static final String OSVERSION = "osVersion";
    public static final String DEVICEMODEL = "deviceModel";
    public static final String PHONEMODEL = "phoneModel";
    public static final String MAC = "mac";
    public static final String IMEI = "imei";

    public static final String LOGINTOKEN = "loginToken";
    public static final String TOKEN = "token";
    public static final String SID = "sid";

    public static final String THIRDPLATFORM = "thirdPlatForm";

    public static final String ROLEID = "roleId";

    public static final String ROLENAME = "roleName";
    public static final String ROLELEVEL = "roleLevel";

    public static final String URL = "url";
    public static final String URLVER = "urlVer";

    public final static String IS_PUSH_SETTING_OPENED = "isPushSettingOpened";
    public final static String ACTION = "action";
    public final static String GAME_UID = "gameUid";

    public static final String SERVERID = "serverId";


    public static final String USER = "user";
    public static final String SDKVERSION_NAME = "sdkVersionName";
    public static final String NETTYPE = "netType";

    public static final String PRODUCTID = "productId";
    public static final String PRODUCT_DESC = "productDesc";

    public static final String APPLICATIONID = "applicationID";

    public static final String LOCALMONEY = "localMoney";

    public static final String CPORDERID = "cpOrderId";
    public static final String ORDERID = "orderId";
    public static final String MERCHANTID = "merchantId";

    public static final String BUSINESSTOKEN = "businessToken";
    public static final String CPPRODUCTID = "cpProductId";

    public static final String ONESTORE_APPID = "appId";

    public static final String AUTHCODE = "code";
    public static final String AUTHTOKEN = "authToken";
    public static final String AUTHSECRET = "authSecret";

    public static final String IDTOKEN = "idToken";

    public static final String FIREBASEPROJECTID = "firebaseProjectId";
    public static final String FIREBASETOKEN = "firebaseToken";

    public static final String PURCHASE_TYPE = "purchaseType";

    public static final String ADSDK_TYPE = "adSdkType";

    public static final String RATIO = "ratio";//兑换比例
    public static final String TAG_MONEY = "tagMoney";//引用场景价格
    public static final String LOGIN_ACCOUNT = "login_account";
    public static final String RECORD_LIST = "record_list";
    public static final String REWARD_ID = "rewardId";
    public static final String COUNTRY = "country";//地区
    /**
     * These differ from ROLEID, ROLENAME and ROLELEVEL, so a role set under one spelling is not
     * found under the other.
     */
    public static final String ROLE_ID = "role_id";
    public static final String ROLE_NAME = "role_name";
    public static final String ROLE_LEVEL = "role_level";

    // Event params.

    public static final String EVENT_NAME = "eventName";
    public static final String EVENT_VALUE = "eventValue";

    public static final String FB_TIMESTAMP = "timestamp";

    public static final String PURCHASEDATA = "purchaseData";
    public static final String DATASIGNATURE = "dataSignature";

    public static final String IP = "ip";


    public static final String RETRY = "retry";
    public static final String REMARK = "remark";
    public static final String LOCALCURRENCY = "localCurrency";
    public static final String TAG_CURRENCY = "tagCurrency";
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String MSG = "msg";
    public static final String REQUESTID = "requestId";
    public static final String ERRORCODE = "errorCode";
    public static final String SIZE = "size";

    public static final String USER_MODE = "userMode";

    public static final String LOGINACCOUNT = "loginAccount";
    // multi account management.

    public static final String LOGINID = "loginId";
    public static final String BINDACCOUNT = "bindAccount";
    public static final String LOGINPWD = "loginPwd";
    public static final String LOGINNAME = "loginName";

    public static final String CONFIG_ID = "config_id";
    public static final String REWARD_LIST = "reward_list";

    public static final String PLAYERLEVEL = "playerLevel";

    public static final String VIPLEVEL = "vipLevel";

    public static final String TRANS_ID = "sdkOrderId";

    public static final String GPID = "gpid";

    public static final String JGPID = "jgPid";

    public static final String GAMEPAY = "gamePay";

    public static final String TYPE = "type";
    public static final String LIST = "list";
    public static final String TXID = "txid";
    public static final String TS = "ts";

    public static final String CASTLELEVEL = "castleLevel";
    public static final String DIAMONDS = "diamonds";
    public static final String IS_FIRST = "isFirst";
    public static final String IS_LAST = "isLast";

    public static final String ADVERTISER = "advertiser";
    public static final String POST_ID = "postId";
    public static final String SHARE_TYPE = "shareType";
    public static final String IS_REWARD = "isReward";
    public static final String UPLOAD_ID = "uploadId";

    public static final String PUBLISHPLATFORM = "publishPlatForm";

    public static final String BATTERY = "battery";

    public static final String FRIEND_LIST ="friendList";

    public static final String GAME_ID = "game_id";
    public static final String DEEP_LINK_URL = "deepLinkURL";
    public static final String IS_DBLINK = "Isdblink";

    public static final String CUSTOMUSERID = "customUserId";

    public static final String REWARD_TYPE = "rewardType";

    public static final String STONE = "stone";
    public static final String APPS = "apps";
    public static final String INVITEES = "invitees";
    public static final String BODY = "body";
    public static final String GAMECODE = "gameCode";
    public static final String ACHIEVEMENTID = "achievementId";
    public static final String DIFFERENCE = "difference";
    public static final String PTCODE = "ptCode";
    public static final String ID = "id";
    public static final String ACCESSTOKEN = "accessToken";
    public static final String PW = "pw";

    // pre-register channel id.
    public static final String CID_FROM_PRE_REGISTER = "1688";

    public static final String PART_NUMBER = "partNumber";

    /**
     * Private, so instances come only through obtain; the HashMap starts with an initial capacity
     * of 64.
     */
    private RequestEntity(){
        super(64);
    }

    /**
     * An entity returns to the pool only if recycle is called on it; one that is never recycled is
     * simply never reused.
     */
    public static RequestEntity obtain() {
        return EntityPool.obtainDefault();
    }

    public static RequestEntity obtain(Bundle bundle) {
        return EntityPool.obtainFromBundle(bundle);
    }

    public static RequestEntity obtain(Map<String, Object> map) {
        return EntityPool.obtainFromMap(map);
    }

    public static RequestEntity obtain(String json) {
        return EntityPool.obtainFromJson(json);
    }

    /**
     * The provider is called on every obtain, so its values are read afresh each time.
     */
    private void putPublicParams(){
        if (publicParamsProvider != null) {
            Map<String, String> publicParams = publicParamsProvider.createPublicParams();
            this.putAll(publicParams);
        }
    }

    /**
     * Each value becomes a string through String.valueOf, so an int 3 is stored as "3" and true as
     * "true"; a null value is stored as "", so no entry ever holds null.
     */
    private void putBundle(Bundle bundle) {
        if(bundle == null || bundle.size() == 0) {
            return;
        }

        for (String key: bundle.keySet()) {
            Object value = bundle.get(key);
            if(value == null) {
                this.put(key, "");
                continue;
            }
            String valueStr = String.valueOf(value);
            if(!valueStr.isEmpty()) {
                this.put(key, valueStr);
            } else {
                this.put(key, "");
            }
        }
    }

    /**
     * Uses the same conversion as putBundle: a Long 42 becomes "42" and null becomes "".
     */
    private void putObjMap(Map<String, Object> map) {
        if (map == null || map.size() == 0) {
            return;
        }
        
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value == null) {
                this.put(key, "");
                continue;
            }
            String valueStr = String.valueOf(value);
            if (!valueStr.isEmpty()) {
                this.put(key, valueStr);
            } else {
                this.put(key, "");
            }
        }
    }


    /**
     * Copies String values as they are, storing null or empty as "".
     */
    private void putStringMap(Map<String, String> map) {
        if(map == null || map.size() == 0) {
            return;
        }

        for(String key : map.keySet()) {
            String value = map.get(key);
            if(value == null || value.isEmpty()) {
                this.put(key, "");
                continue;
            }
            this.put(key, value);
        }
    }

    /**
     * Blank or whitespace-only input adds nothing. If parsing fails, the exception is printed and
     * only the public parameters remain.
     */
    private void putJsonStr(String jsonStr) {
        if (jsonStr == null || "".equals(jsonStr.trim())) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(jsonStr);
            JSONArray keys = obj.names();
            // names() is null for an empty object
            if (keys == null) {
                return;
            }
            for (int i = 0, size = keys.length(); i < size; i++) {
                String key = keys.get(i).toString();
                // Nested objects and arrays are stored as their JSON text, and a JSON null becomes
                // the text "null", since opt returns JSONObject.NULL.
                Object value = obj.opt(key);
                this.put(key, String.valueOf(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every value is put as a string, so a number that came in as 5 goes out as "5"; an empty map
     * returns "{}" at once.
     */
    @Override
    public String toString() {
        if (this.isEmpty()) {
            return "{}";
        }
        JSONObject jsonObject = new JSONObject();
        for (Entry<String, String> entry: this.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Returns "" rather than null for a key that StringUtils.isNotEmpty rejects, an absent key or
     * a null value.
     */
    public String getValue(String key) {
        if(!StringUtils.isNotEmpty(key)){
            return "";
        }
        if (!containsKey(key)) {
            return "";
        }
        if(get(key) == null){
            return "";
        }
        return get(key);
    }

    boolean isInUse() {
        return inUse;
    }

    void markInUse() {
       inUse = true;
    }

    /**
     * Clears every entry, public parameters included, before pooling. The entity must not be used
     * after this, since a later obtain can hand it to another caller.
     */
    public void recycle() {
        this.clear();
        inUse = false;
        EntityPool.release(this);
    }
}
