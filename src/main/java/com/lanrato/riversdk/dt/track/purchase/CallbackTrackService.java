/*
 * Reports a completed purchase to the server. It validates the event bundle and copies the
 * bundle's fields into a new request bundle under the keys the server expects. It then adds the
 * order id cached by the submit step and a signature, and posts the request to the callback URL.
 * The order id comes from getCachedOrderId, which reads the orderIdCache shared with the submit
 * handler, so orderId is only non-empty when a submit with the same order fields succeeded earlier
 * in this process. The listener hears the result directly when validation fails, and otherwise
 * through the asynchronous ResultCallback.
 */
package com.lanrato.riversdk.dt.track.purchase;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.dt.endpoint.ServerUrls;
import com.lanrato.riversdk.dt.listener.TrackEventListener;
import com.lanrato.riversdk.dt.model.SdkInformation;
import com.lanrato.riversdk.dt.model.StatusResult;
import com.lanrato.riversdk.dt.validate.ParamsValidator;

import org.json.JSONObject;

/**
 * 支付回调事件跟踪服务
 */
class CallbackTrackService extends PurchaseTrackService {

    private static final String TAG = "CallbackTrackService";

    /**
     * When reached through PurchaseTrackService, the bundle was checked only with the submit
     * rules, so the callback rules are applied here. A failure passes the validator's own code and
     * message to the listener, and no request is sent.
     */
    @Override
    public void track(Context context, ServerUrls serverUrls, final String eventName, final Bundle eventValue, final TrackEventListener listener) {
        LogHelper.i(TAG, "track eventName:" + eventName + " eventValue:" + StringUtils.objectToString(eventValue));
        LogHelper.i(TAG, "track urlInfos:" + StringUtils.objectToString(serverUrls));
        // 1、支付回调事件参数合法性校验
        StatusResult statusResult = ParamsValidator.checkPurchaseCallbackParams(eventValue);
        if (!statusResult.isSuccess()) {
            LogHelper.w(TAG, "-----------purchase callback track failed------------");
            LogHelper.w(TAG, "eventName:" + eventName);
            LogHelper.w(TAG, "eventValue:" + StringUtils.objectToString(eventValue));
            LogHelper.w(TAG, statusResult.toString());
            if (listener != null) {
                listener.onError(statusResult.getStatusCode(), statusResult.getMessage(), eventName, eventValue);
            }
            return;
        }
        // Missing keys read as empty strings, so every field below is always present in the
        // request. The incoming serverCode is sent as serverId, and remark is carried as
        // garmeNotityUrl.
        String gameUid = eventValue.getString("gameUid", "");
        String roleId = eventValue.getString("roleId", "");
        String roleLevel = eventValue.getString("roleLevel", "");
        String roleName = eventValue.getString("roleName", "");
        String gameServerId = eventValue.getString("serverCode", "");
        String currencyCode = eventValue.getString("localCurrency", "");
        String price = eventValue.getString("localMoney", "");
        String productId = eventValue.getString("productId", "");
        String purchaseData = eventValue.getString("purchaseData", "");
        String dataSignature = eventValue.getString("dataSignature", "");
        String cpOrderNo = eventValue.getString("cpOrderId", "");
        String gameProductId = eventValue.getString("cpProductId", "");
        String garmeNotityUrl = eventValue.getString("remark", "");
        // 2、参数相关信息获取
        String timeStamp = TimeUtils.getTimeStamp();
        String gameSecret = SdkInformation.getInstance().getSecretKey();
        String loginName = SdkInformation.getInstance().getLoginAccount();
        String loginChannelId = SdkInformation.getInstance().getUserId();
        String gameId = SdkInformation.getInstance().getProductId();
        String gameCode = SdkInformation.getInstance().getGameCode();
        // Gives "" when no submit with the same gameUid, roleId, serverCode, productId, cpOrderId
        // and remark is cached, for example after the process restarts, because the cache lives
        // only in memory. The request is still sent, with an empty orderId.
        String orderNo = getCachedOrderId(eventValue);
        // The signature input is a plain concatenation in exactly this order, with no separators.
        // The server has to rebuild the same string, so reordering, adding or dropping a value
        // changes the sign. timeStamp is also sent as its own field so the server can recompute
        // it.
        String preProcess = gameSecret + purchaseData + dataSignature + orderNo + timeStamp;
        String sign = EncryptUtils.digest(preProcess);
        Bundle bundle = new Bundle();
        bundle.putString("gameUid", gameUid);
        bundle.putString("cpOrderId", cpOrderNo);
        bundle.putString("cpProductId", gameProductId);
        bundle.putString("remark", garmeNotityUrl);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("serverId", gameServerId);
        bundle.putString("productId", productId);
        bundle.putString("localMoney", price);
        bundle.putString("localCurrency", currencyCode);
        bundle.putString("loginAccount", loginName);
        bundle.putString("userId", loginChannelId);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("purchaseData", purchaseData);
        bundle.putString("dataSignature", dataSignature);
        // Every callback request sends channelSource and isReward as the fixed string "0".
        bundle.putString("channelSource", "0");
        bundle.putString("orderId", orderNo);
        bundle.putString("isReward", "0");
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        // 3、支付成功回调请求
        sendCallbackRequest(context, eventName, eventValue, serverUrls.getCallbackUrl(), bundle, listener);
    }

    /**
     * Maps the server reply onto the listener. Only result == 1 counts as success. Any other
     * value, including a missing result that optInt reads as 0, becomes error 83006 with the
     * server's msg. A transport failure becomes error -1 with the network message. The listener
     * gets back the caller's eventName and eventValue, not the request bundle.
     */
    private void sendCallbackRequest(Context context, final String eventName, final Bundle eventValue,
                                     String url, Bundle bundle, final TrackEventListener listener) {
        sendRequest(context, url, bundle, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServer onSuccess!!result:" + result);
                // With no listener, the reply is only logged.
                if (null == listener) {
                    return;
                }
                int resultCode = result.optInt("result");
                String msg = result.optString("msg");
                if (resultCode == 1) {
                    // 成功
                    listener.onSuccess(eventName, eventValue);
                } else {
                    // 失败
                    listener.onError(83006, msg, eventName, eventValue);
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.w(TAG, "requestServer netError errorMsg=" + errorMsg);
                if (null != listener) {
                    listener.onError(-1, errorMsg, eventName, eventValue);
                }
            }
        });
    }

    /**
     * Returns this class's own TAG, which hides the parent's field of the same name.
     */
    @Override
    protected String getServiceName() {
        return TAG;
    }
}
