/*
 * Implements initialization and event reporting. dtSDKInit reports a null context or a failed
 * param check through onError and returns early. Otherwise it loads SdkInformation, sets up
 * logging, server hosts, the request params provider, chunk transfers and log uploading, records a
 * 'dt_install' event, and calls onSuccess. Both dtSDKTrackEvent forms save any ad info in the
 * event bundle, then pass the event to TrackServicesManager, which picks the handler by name.
 */
package com.lanrato.riversdk.dt.api;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.constant.CoreConstants;
import com.lanrato.riversdk.core.logupload.LogStrategy;
import com.lanrato.riversdk.core.upload.model.SdkInfoBuilder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskManager;
import com.lanrato.riversdk.dt.constants.DTStatusCode;
import com.lanrato.riversdk.dt.endpoint.ServerUrls;
import com.lanrato.riversdk.dt.listener.ConversationListener;
import com.lanrato.riversdk.dt.listener.TrackEventListener;
import com.lanrato.riversdk.dt.model.DTPublicParamsProvider;
import com.lanrato.riversdk.dt.model.SdkInformation;
import com.lanrato.riversdk.dt.model.StatusResult;
import com.lanrato.riversdk.dt.track.TrackServicesManager;
import com.lanrato.riversdk.dt.validate.ParamsValidator;

public class DTApiImpl implements DTApi {

    private static final String logTag = "RiverDTApiImpl";

    @Override
    public void dtSDKInit(Context context, Bundle data, ConversationListener listener) {
        LogHelper.d(logTag, "------------dtSDKInit------------");
        LogHelper.d(logTag, "context:" + context);
        LogHelper.d(logTag, "data:" + StringUtils.objectToString(data));
        LogHelper.d(logTag, "listener:" + StringUtils.objectToString(listener));


        // A null context stops init before any component is touched. The error goes to the
        // listener as INIT_NULL_CONTEXT with an empty Bundle, and a null listener gets nothing.
        if (context == null) {
            LogHelper.e(logTag, "dtSDKInit error!!context can't be null!!");
            if (listener != null) {
                listener.onError(DTStatusCode.INIT_NULL_CONTEXT, "context can't be null.", new Bundle());
            }
            return;
        }

        // ParamsValidator decides which init keys are required. Any failure is reported as
        // INIT_NO_PARAMS, and the detailed result reaches only the log.
        StatusResult checkResult = ParamsValidator.checkInitParams(data);
        if (!checkResult.isSuccess()) {
            LogHelper.e(logTag, "dtSDKInit error!!" + checkResult.toString());
            if (listener != null) {
                listener.onError(DTStatusCode.INIT_NO_PARAMS, "important params can't be empty.", new Bundle());
            }
            return;
        }

        initSdkComponents(context);
        // Install tracking runs after the components exist, because it reads the SdkInformation
        // and server URLs set up above.
        trackInstall(context, data);

        // onSuccess does not wait for the install request: trackInstall passes a null listener, so
        // that request's outcome never reaches this listener.
        if (listener != null) {
            listener.onSuccess(new Bundle());
        }
    }

    private void initSdkComponents(Context context) {
        // Long-lived components get the application context so they never hold an Activity.
        // SdkInformation gets the context first: the logger and server settings read what it loads.
        Context applicationContext = context.getApplicationContext();
        SdkInformation.getInstance().init(applicationContext);
        initLogger(applicationContext);
        initSdkConfig();
        RequestEntity.init(new DTPublicParamsProvider());
        ChunkTaskManager.init(applicationContext);
        initLogUploader(applicationContext);
    }

    private void initSdkConfig() {
        String defaultSld = "samplestudio";
        // Example: with pt code 'gm99' and no RiverSDK.SLD key, sld becomes 'gm99', while any
        // other pt code falls back to 'samplestudio'. A configured RiverSDK.SLD overrides both,
        // and tld defaults to 'com'.
        if ("gm99".equals(SdkInformation.getInstance().getPtCode())) {
            defaultSld = "gm99";
        }
        ServerUrls.tld = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.TLD", "com");
        ServerUrls.sld = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.SLD", defaultSld);
        // This runs after tld and sld are assigned. CoreConstants keeps the copied String, so a
        // later reassignment of the ServerUrls fields does not change it.
        CoreConstants.eventsApiUrl = SdkInformation.getInstance().getServerUrls().getEventsApiUrl();

    }

    private void initLogger(Context context) {
        // A missing RiverSDK.DebugMode counts as false. The two branches differ only in the flag
        // passed to LogHelper.init.
        boolean debugMode = SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.DebugMode", false);
        if (debugMode) {
            LogHelper.init(context, "RiverDTSDK", true);
        } else {
            LogHelper.init(context, "RiverDTSDK", false);
        }

    }

    private void initLogUploader(Context context) {
        String gameCode = SdkInformation.getInstance().getGameCode();
        String ptCode = SdkInformation.getInstance().getPtCode();
        String gameId = SdkInformation.getInstance().getProductId();
        String gpid = SdkInformation.getInstance().getGpid();

        boolean debugMode = SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.DebugMode", false);
        // Only the create-upload URL follows CoreConstants' upload base; the part and resume URLs
        // are fixed strings. The gpid is whatever SdkInformation holds now and may still be empty,
        // since InstallTrackService fills it later.
        LogStrategy.init(context, debugMode, new SdkInfoBuilder()
                .setCreateUploadUrl(CoreConstants.getUploadBaseUrl() + "createUpload")
                .setUploadUrl("https://uploads.example/sdkLog/uploadPart")
                .setResumeUploadUrl("https://uploads.example/sdkLog/resumeUpload")
                .setGameCode(gameCode)
                .setPtCode(ptCode)
                .setGameId(gameId)
                .setPackageName(context.getPackageName())
                .setGpid(gpid)
                // the upload config's sign takes the requests' channelId, beside the package name
                .setChannelId(SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform"))
                .setDeviceId(SdkInformation.getInstance().getAndroidId())
                .build());
    }

    /**
     * A null data stores nothing. Ad info is stored only when "apps" is non-empty, and adSdkType
     * may be empty then.
     */
    private void saveAdSdkInfo(Context context, Bundle data) {
        if (data == null) {
            return;
        }
        String adSdkType = data.getString("adSdkType", "");
        String apps = data.getString("apps", "");
        if (StringUtils.isNotEmpty(apps)) {
            SdkInformation.getInstance().setAdSdkTypeAndApps(context, adSdkType, apps);
        }

    }

    /**
     * The full init bundle goes to the 'dt_install' service after any ad info in it is saved.
     * InstallTrackService builds its request from SdkInformation, so the bundle only comes back to
     * a listener, and here there is none.
     */
    private void trackInstall(Context context, Bundle data) {
        saveAdSdkInfo(context, data);
        TrackServicesManager.getInstance().trackEvent(context, "dt_install", data, null);
    }

    @Override
    public void dtSDKTrackEvent(Context context, String eventName, Bundle eventValue) {
        LogHelper.d(logTag, "------------dtSDKTrackEvent------------");
        LogHelper.d(logTag, "context:" + context);
        LogHelper.d(logTag, "eventName:" + StringUtils.objectToString(eventName));
        LogHelper.d(logTag, "eventValue:" + StringUtils.objectToString(eventValue));

        // Any reported event, not just init, can update ad info: an event bundle with a non-empty
        // 'apps' is passed to setAdSdkTypeAndApps before the event is routed.
        saveAdSdkInfo(context, eventValue);

        // Behaves like the listener form with a null listener. Unknown event names go to the
        // default service.
        TrackServicesManager.getInstance().trackEvent(context, eventName, eventValue, null);


    }

    @Override
    public void dtSDKTrackEvent(Context context, String eventName, Bundle eventValue, TrackEventListener listener) {
        LogHelper.d(logTag, "------------dtSDKTrackEvent------------");
        LogHelper.d(logTag, "context:" + context);
        LogHelper.d(logTag, "eventName:" + StringUtils.objectToString(eventName));
        LogHelper.d(logTag, "eventValue:" + StringUtils.objectToString(eventValue));
        LogHelper.d(logTag, "listener:" + StringUtils.objectToString(listener));

        saveAdSdkInfo(context, eventValue);
        TrackServicesManager.getInstance().trackEvent(context, eventName, eventValue, listener);


    }
}
