/*
 * Reports that a player entered a game server. It validates the event bundle and builds a signed
 * request carrying the game identity, the role's details and the account stored in SdkInformation.
 * It posts the request to the add-server URL. The signature covers only gameUid, game code,
 * timestamp and secret, the same layout as the login event. The listener receives success, a
 * LOGIN_ES_SFAILED error, or -1 on a network failure.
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
 * 进入游戏服务器事件跟踪服务
 */
public class EnterServerTrackService extends BaseTrackService {

    private static final String TAG = "EnterServerTrackService";

    /**
     * If checkLoginEsParams fails, its status code and message go to the listener and no request
     * is made.
     */
    @Override
    public void track(Context context, ServerUrls serverUrls, final String eventName, final Bundle eventValue, final TrackEventListener listener) {
        LogHelper.i(TAG, "track eventName:" + eventName + " eventValue:" + StringUtils.objectToString(eventValue));
        LogHelper.i(TAG, "track urlInfos:" + StringUtils.objectToString(serverUrls));
        // 1、进入游戏服务器事件参数合法性校验
        StatusResult statusResult = ParamsValidator.checkLoginEsParams(eventValue);
        if (!statusResult.isSuccess()) {
            LogHelper.w(TAG, "-----------enterServer track failed------------");
            LogHelper.w(TAG, "eventName:" + eventName);
            LogHelper.w(TAG, "eventValue:" + StringUtils.objectToString(eventValue));
            LogHelper.w(TAG, statusResult.toString());
            if (listener != null) {
                listener.onError(statusResult.getStatusCode(), statusResult.getMessage(), eventName, eventValue);
            }
            return;
        }
        // 2、参数相关信息获取
        String timeStamp = TimeUtils.getTimeStamp();
        String gameSecret = SdkInformation.getInstance().getSecretKey();
        String gameId = SdkInformation.getInstance().getProductId();
        String gameCode = SdkInformation.getInstance().getGameCode();
        String gameUid = eventValue.getString("gameUid", "");
        // The four values are concatenated in this order without separators. The server id, role
        // fields and account fields are sent unsigned, so only these four values are bound to the
        // sign.
        String preProcess = gameUid + gameCode + timeStamp + gameSecret;
        String sign = EncryptUtils.digest(preProcess);
        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        params.putString("sign", sign);
        params.putString("gameUid", gameUid);
        // The bundle's serverCode is sent here as gameServerId, whereas the purchase requests send
        // it as serverId. The optional role stats default to empty strings.
        params.putString("gameServerId", eventValue.getString("serverCode", ""));
        params.putString("roleId", eventValue.getString("roleId", ""));
        params.putString("roleName", eventValue.getString("roleName", ""));
        params.putString("roleLevel", eventValue.getString("roleLevel", ""));
        params.putString("vipLevel", eventValue.getString("vipLevel", ""));
        params.putString("diamonds", eventValue.getString("diamonds", ""));
        params.putString("castleLevel", eventValue.getString("castleLevel", ""));
        // Both account fields come from SdkInformation, which LoginTrackService fills from a
        // successful login reply. Before that, they carry whatever SdkInformation already held.
        params.putString("loginName", SdkInformation.getInstance().getLoginAccount());
        params.putString("uid", SdkInformation.getInstance().getUserId());

        // 3、执行进入服务器请求
        sendRequest(context, serverUrls.getAddServerUrl(), params, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServer onSuccess!!result:" + result);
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
                    listener.onError(DTStatusCode.LOGIN_ES_SFAILED, msg, eventName, eventValue);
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
     * Returns this class's TAG for the base class to use as the service name.
     */
    @Override
    protected String getServiceName() {
        return TAG;
    }
}
