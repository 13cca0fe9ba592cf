/*
 * Reports an account login and stores the account the server returns. After validation it signs
 * gameUid with the game code, timestamp and secret, and posts to the login event URL. On success
 * it writes the reply's UID and LOGIN_ACCOUNT into SdkInformation. The enter-server and purchase
 * handlers later read these stored values as userId and loginAccount, so a successful login must
 * happen first for their requests to carry the account.
 */
package com.lanrato.riversdk.dt.track.session;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.dt.constants.DTStatusCode;
import com.lanrato.riversdk.dt.endpoint.ServerUrls;
import com.lanrato.riversdk.dt.listener.TrackEventListener;
import com.lanrato.riversdk.dt.model.SdkInformation;
import com.lanrato.riversdk.dt.model.StatusResult;
import com.lanrato.riversdk.dt.track.BaseTrackService;
import com.lanrato.riversdk.dt.validate.ParamsValidator;

import org.json.JSONObject;

/**
 * 账号登录事件跟踪服务
 */
public class LoginTrackService extends BaseTrackService {

    private static final String TAG = "LoginTrackService";

    /**
     * context is final because the reply callback needs it to save the user info.
     */
    @Override
    public void track(final Context context, ServerUrls serverUrls, final String eventName, final Bundle eventValue, final TrackEventListener listener) {
        // 1、账号登录事件参数合法性校验
        StatusResult statusResult = ParamsValidator.checkLoginParams(eventValue);
        if (!statusResult.isSuccess()) {
            LogHelper.w(TAG, "-----------login track failed------------");
            LogHelper.w(TAG, "eventName:" + eventName);
            LogHelper.w(TAG, "eventValue:" + StringUtils.objectToString(eventValue));
            LogHelper.w(TAG, statusResult.toString());
            if (listener != null) {
                listener.onError(statusResult.getStatusCode(), statusResult.getMessage(), eventName, eventValue);
            }
            return;
        }
        // 2、参数相关信息获取
        String gameUid = eventValue.getString("gameUid", "");
        String timeStamp = TimeUtils.getTimeStamp();
        String gameSecret = SdkInformation.getInstance().getSecretKey();
        String gameId = SdkInformation.getInstance().getProductId();
        String gameCode = SdkInformation.getInstance().getGameCode();
        // Same layout as the enter-server signature: gameUid, gameCode, timeStamp and gameSecret,
        // concatenated in that order without separators.
        String preProcess = gameUid + gameCode + timeStamp + gameSecret;
        String sign = EncryptUtils.digest(preProcess);
        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        params.putString("sign", sign);
        params.putString("gameUid", gameUid);
        // 3、执行登录请求
        sendRequest(context, serverUrls.getLoginEventUrl(), params, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServer onSuccess!!result:" + result);
                int resultCode = result.optInt("result");
                String msg = result.optString("msg");
                if (resultCode == 1) {
                    // 成功
                    // 保存登录返回的用户信息相关信息到SdkInformation
                    saveUserInfo(context, result.optJSONObject("data"));

                    if (null != listener) {
                        listener.onSuccess(eventName, eventValue);
                    }
                } else {
                    // 失败
                    if (null != listener) {
                        listener.onError(DTStatusCode.LOGIN_SFAILED, msg, eventName, eventValue);
                    }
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
     * 保存登录接口返回的用户信息
     *
     * @param context   上下文
     * @param loginData 登录接口返回的用户相关信息
     */
    private void saveUserInfo(Context context, JSONObject loginData) {
        // A reply without a data object leaves SdkInformation unchanged. A missing UID or
        // LOGIN_ACCOUNT key reads as "" through optString, so the stored value is replaced with an
        // empty string rather than kept.
        if (null == loginData) {
            return;
        }
        String uid = loginData.optString("UID"); // 用户Uid
        SdkInformation.getInstance().setUserId(context, uid);

        String loginAccount = loginData.optString("LOGIN_ACCOUNT"); // 用户登录账号
        SdkInformation.getInstance().setLoginAccount(context, loginAccount);
    }

    /**
     * Returns this class's TAG as its service name.
     */
    @Override
    protected String getServiceName() {
        return TAG;
    }
}
