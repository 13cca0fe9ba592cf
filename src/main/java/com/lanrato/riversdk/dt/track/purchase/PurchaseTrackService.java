/*
 * Entry point for purchase events. It runs a common check on the bundle, then chooses between two
 * handlers by the subEventType value: a submit handler and a callback handler, both subclasses of
 * this class. The subclasses share the static LOCK and orderIdCache, and these link the two steps.
 * A successful submit stores the server's order id under a key built from the order's fields, and
 * the later callback looks it up with the same key.
 */
package com.lanrato.riversdk.dt.track.purchase;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.dt.constants.DTMessages;
import com.lanrato.riversdk.dt.endpoint.ServerUrls;
import com.lanrato.riversdk.dt.listener.TrackEventListener;
import com.lanrato.riversdk.dt.model.DTEventType;
import com.lanrato.riversdk.dt.model.DTLRUMap;
import com.lanrato.riversdk.dt.model.StatusResult;
import com.lanrato.riversdk.dt.track.BaseTrackService;
import com.lanrato.riversdk.dt.track.TrackService;
import com.lanrato.riversdk.dt.validate.ParamsValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付相关事件跟踪服务
 */
public class PurchaseTrackService extends BaseTrackService implements DTEventType.SubEventType {

    private static final String TAG = "PurchaseTrackService";

    /**
     * It is static, so every handler instance synchronizes on the same monitor whenever it reads
     * or writes orderIdCache.
     */
    protected static final Object LOCK = new Object();

    /**
     * Filled once in the static block. Its keys are the same subEventType strings that track()
     * compares against.
     */
    static final Map<String, TrackService> subEventServices = new HashMap<>();

    /**
     * Maps a digest of an order's identifying fields to the order id returned by the submit
     * request. It is held only in memory for the life of the process.
     */
    static final DTLRUMap<String, String> orderIdCache = new DTLRUMap<>();

    static {
        subEventServices.put("dt_purchase_submit", new SubmitTrackService());
        subEventServices.put("dt_purchase_callback", new CallbackTrackService());
    }

    /**
     * A validation failure returns before any dispatch. Otherwise subEventType picks the handler.
     * Any other value, including a missing key (Bundle.getString gives null), reports 83002 with
     * DTMessages.MESSAGE_SUBEVENT_ERROR. The chosen handler receives the arguments unchanged and
     * does its own validation and logging.
     */
    @Override
    public void track(Context context, ServerUrls serverUrls, String eventName, Bundle eventValue, TrackEventListener listener) {
        // 1、支付相关事件参数合法性校验
        StatusResult statusResult = ParamsValidator.checkPurchaseSubmitParams(eventValue);
        if (!statusResult.isSuccess()) {
            LogHelper.w(TAG, "-----------purhcase track failed------------");
            LogHelper.w(TAG, "eventName:" + eventName);
            LogHelper.w(TAG, "eventValue:" + StringUtils.objectToString(eventValue));
            LogHelper.w(TAG, statusResult.toString());
            if (listener != null) {
                listener.onError(statusResult.getStatusCode(), statusResult.getMessage(), eventName, eventValue);
            }
            return;
        }

        String subEventName = eventValue.getString("subEventType");
        if ("dt_purchase_submit".equals(subEventName)) {
            subEventServices.get("dt_purchase_submit").track(context, serverUrls, eventName, eventValue, listener);
        } else if ("dt_purchase_callback".equals(subEventName)) {
            subEventServices.get("dt_purchase_callback").track(context, serverUrls, eventName, eventValue, listener);
        } else {
            LogHelper.w(TAG, "-----------purhcase track failed------------");
            LogHelper.w(TAG, "eventName:" + eventName + " subEventName:" + subEventName);
            LogHelper.w(TAG, "msg:子事件有误！！！");
            if (listener != null) {
                listener.onError(83002, DTMessages.MESSAGE_SUBEVENT_ERROR, eventName, eventValue);
            }
        }
    }

    /**
     * Overwrites any earlier id stored under the same key, so a second submit of an identical
     * order replaces the first order id.
     */
    protected void cacheOrderId(String orderId, Bundle eventValue) {
        synchronized (LOCK) {
            String cacheKey = buildCacheKey(eventValue);
            orderIdCache.put(cacheKey, orderId);
        }
    }

    protected String getCachedOrderId(Bundle eventValue) {
        synchronized (LOCK) {
            String cacheKey = buildCacheKey(eventValue);
            return orderIdCache.get(cacheKey, "");
        }
    }

    /**
     * Submit and callback bundles must carry equal values for these fields, or getCachedOrderId
     * will miss. The fields are concatenated without separators, and productId appears twice, as
     * itself and as cpProductId. Example: gameUid "u1", roleId "r1", serverCode "s1", productId
     * "p1", cpOrderId "c1" and remark "" give the digest of "u1r1s1p1p1c1".
     */
    private String buildCacheKey(Bundle eventValue) {
        String gameUid = eventValue.getString("gameUid", "");
        String roleId = eventValue.getString("roleId", "");
        String serverId = eventValue.getString("serverCode", "");
        String productId = eventValue.getString("productId", "");
        String cpProductId = productId;
        String cpOrderId = eventValue.getString("cpOrderId", "");
        String remark = eventValue.getString("remark", "");
        String key = gameUid + roleId + serverId + productId + cpProductId + cpOrderId + remark;
        return EncryptUtils.digest(key);
    }


    @Override
    protected String getServiceName() {
        return TAG;
    }

}
