/*
 * Registers a purchase order with the server before payment. It validates the event, combines the
 * order fields with the logged-in account and game identity from SdkInformation, signs them and
 * posts them to the submit URL. When the server accepts, the order id from the reply is stored
 * with cacheOrderId, and the callback handler later finds it there using the same order fields.
 * The listener is told of success only after the id has been cached.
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
 * 支付提交事件跟踪服务
 */
class SubmitTrackService extends PurchaseTrackService {

    private static final String TAG = "SubmitTrackService";

    /**
     * Applies the same submit rules as the dispatcher, so it behaves the same when called
     * directly. A failure reports the validator's code and message and sends nothing.
     */
    @Override
    public void track(Context context, ServerUrls serverUrls, final String eventName, final Bundle eventValue, final TrackEventListener listener) {
        LogHelper.i(TAG, "track eventName:" + eventName + " eventValue:" + StringUtils.objectToString(eventValue));
        LogHelper.i(TAG, "track urlInfos:" + StringUtils.objectToString(serverUrls));
        // 1、支付提交事件参数合法性校验
        StatusResult statusResult = ParamsValidator.checkPurchaseSubmitParams(eventValue);
        if (!statusResult.isSuccess()) {
            LogHelper.w(TAG, "-----------purchase submit track failed------------");
            LogHelper.w(TAG, "eventName:" + eventName);
            LogHelper.w(TAG, "eventValue:" + StringUtils.objectToString(eventValue));
            LogHelper.w(TAG, statusResult.toString());
            if (listener != null) {
                listener.onError(statusResult.getStatusCode(), statusResult.getMessage(), eventName, eventValue);
            }
            return;
        }
        // Missing keys become empty strings. serverCode is sent as serverId, while remark and the
        // role fields are copied straight from the event into the request.
        String gameUid = eventValue.getString("gameUid", "");
        String gameServerId = eventValue.getString("serverCode", "");
        String currencyCode = eventValue.getString("localCurrency", "");
        String price = eventValue.getString("localMoney", "");
        String productId = eventValue.getString("productId", "");
        String cpOrderNo = eventValue.getString("cpOrderId", "");
        // 2、参数相关信息获取
        String timeStamp = TimeUtils.getTimeStamp();
        String gameSecret = SdkInformation.getInstance().getSecretKey();
        String loginName = SdkInformation.getInstance().getLoginAccount();
        String loginChannelId = SdkInformation.getInstance().getUserId();
        String gameId = SdkInformation.getInstance().getProductId();
        String gameCode = SdkInformation.getInstance().getGameCode();
        // The signed string is the secret, game id, server, login account, product, game order,
        // amount, currency and timestamp, joined in this order with no separators. The server must
        // rebuild it identically, so changing the order or the fields breaks the match. gameUid,
        // the role fields and remark are sent but not signed.
        String preProcess = gameSecret + gameId + gameServerId + loginName + productId + cpOrderNo + price + currencyCode + timeStamp;
        String sign = EncryptUtils.digest(preProcess);
        Bundle bundle = new Bundle();
        bundle.putString("gameUid", gameUid);
        bundle.putString("cpOrderId", cpOrderNo);
        bundle.putString("remark", eventValue.getString("remark", ""));
        bundle.putString("roleId", eventValue.getString("roleId", ""));
        bundle.putString("roleName", eventValue.getString("roleName", ""));
        bundle.putString("roleLevel", eventValue.getString("roleLevel", ""));
        bundle.putString("serverId", gameServerId);
        bundle.putString("productId", productId);
        bundle.putString("localMoney", price);
        bundle.putString("localCurrency", currencyCode);
        bundle.putString("loginAccount", loginName);
        bundle.putString("userId", loginChannelId);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        // Every submit request sends channelSource as the fixed string "0".
        bundle.putString("channelSource", "0");
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        // 3、支付提交请求
        sendSubmitRequest(context, eventName, eventValue, serverUrls.getSubmitPurchaseUrl(), bundle, listener);
    }

    /**
     * Only result == 1 counts as success. In that case data.orderId is cached for the matching
     * callback before the listener is told. Any other result, including a missing one read as 0,
     * reports 83004 with the server's msg, and a network failure reports -1. The reply is
     * processed and the id cached even when no listener was given.
     */
    private void sendSubmitRequest(Context context, final String eventName, final Bundle eventValue,
                                   String url, Bundle bundle, final TrackEventListener listener) {

        sendRequest(context, url, bundle, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServer onSuccess!!result:" + result);
                int resultCode = result.optInt("result");
                String msg = result.optString("msg");
                if (resultCode == 1) {
                    // 成功
                    JSONObject data = result.optJSONObject("data");
                    String loginOrderId = data.optString("orderId");
                    // 缓存订单Id到内存，用于下次支付回调使用
                    cacheOrderId(loginOrderId, eventValue);
                    if (null != listener) {
                        listener.onSuccess(eventName, eventValue);
                    }
                } else if (null != listener) {
                    // 失败
                    listener.onError(83004, msg, eventName, eventValue);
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
     * Returns this class's own TAG, not the parent's.
     */
    @Override
    protected String getServiceName() {
        return TAG;
    }
}
