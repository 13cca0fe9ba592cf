/*
 * Reports an install. On a TaskExecutor task it first makes sure SdkInformation holds a gpid,
 * fetching one if empty, then POSTs gameId, timeStamp, gameCode and a sign to the install URL. Any
 * server reply sets the stored first-run flag to 0, and a network error sets it to 1. When a
 * listener was passed, the reply's result field picks onSuccess or onError.
 */
package com.lanrato.riversdk.dt.track.install;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.dt.constants.DTStatusCode;
import com.lanrato.riversdk.dt.endpoint.ServerUrls;
import com.lanrato.riversdk.dt.listener.TrackEventListener;
import com.lanrato.riversdk.dt.model.SdkInformation;
import com.lanrato.riversdk.dt.track.BaseTrackService;

import org.json.JSONObject;

public class InstallTrackService extends BaseTrackService {

    private static final String logTag = "InstallTrackService";

    @Override
    protected String getServiceName() {
        return "InstallTrackService";
    }


    @Override
    public void track(final Context context, final ServerUrls serverUrls, final String eventName, final Bundle data, final TrackEventListener listener) {

        LogHelper.i(logTag, "track eventName:" + eventName + " eventValue:" + StringUtils.objectToString(data));
        LogHelper.i(logTag, "track urlInfos:" + StringUtils.objectToString(serverUrls));
        LogHelper.i(logTag, "current firstRunFlag:" + SdkInformation.getInstance().getFirstRunFlag());

        // 在子线程执行数据获取、网络请求等操作
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // Only an empty stored gpid triggers the TimeUtils.getGoogleAdId lookup. That
                // lookup runs on this task and finishes before sendInstallEvent starts.
                if (StringUtils.isEmpty(SdkInformation.getInstance().getGpid())) {
                    String gpid = TimeUtils.getGoogleAdId(context);
                    SdkInformation.getInstance().setGpid(context, gpid);
                }
                sendInstallEvent(context, serverUrls, eventName, data, listener);
            }
        });


    }

    private void sendInstallEvent(final Context context, ServerUrls serverUrls, final String eventName, final Bundle data, final TrackEventListener listener) {

        String timestamp = TimeUtils.getTimeStamp();
        String secretKey = SdkInformation.getInstance().getSecretKey();
        String gameId = SdkInformation.getInstance().getProductId();
        String gameCode = SdkInformation.getInstance().getGameCode();
        // The sign input is a plain concatenation in this fixed order. For example, gameId '12',
        // gameCode 'ab', timestamp '1700' and key 'k' give '12ab1700k' before
        // EncryptUtils.encrypt. The key itself is never sent.
        String strToBeEncrypted = gameId + gameCode + timestamp + secretKey;
        String sign = EncryptUtils.encrypt(strToBeEncrypted);

        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("timeStamp", timestamp);
        params.putString("gameCode", gameCode);
        params.putString("sign", sign);

        sendRequest(context, serverUrls.getInstallInfoUrl(), params, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {

                LogHelper.i(logTag, "requestServer onSuccess!!result:" + result);
                // Any reply that reaches callbackSuccess sets the first-run flag to 0, even when
                // the result field is not 1. Only a network error sets it to 1.
                SdkInformation.getInstance().setFirstRunFlag(context, 0);
                if (listener == null) {
                    return;
                }
                // optInt gives 0 when 'result' is missing, so such a reply counts as an error
                // carrying INIT_SFAILED and the reply's msg.
                int resultCode = result.optInt("result");
                String msg = result.optString("msg");
                if (resultCode == 1) {
                    listener.onSuccess(eventName, data);
                } else {
                    listener.onError(DTStatusCode.INIT_SFAILED, msg, eventName, data);
                }

            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.w(logTag, "requestServer netError errorMsg=" + errorMsg);

                SdkInformation.getInstance().setFirstRunFlag(context, 1);
                if (listener != null) {
                    // Network failures use -1 rather than a DTStatusCode constant. The listener
                    // still gets the original event name and bundle.
                    listener.onError(-1, errorMsg, eventName, data);
                }
            }
        });
    }

}
