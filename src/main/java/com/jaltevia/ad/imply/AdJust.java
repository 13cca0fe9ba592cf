/*
 * Connects the game to the Adjust attribution SDK. At application start it reads event tokens and
 * app settings from a properties asset, then creates the Adjust session once the native layer
 * reports ready, polling for up to a minute if it is not ready yet. Attribution results, whether
 * from the SDK callback or from initAdSDK, go through handleGS. handleGS caches the latest result
 * and either uploads the Adjust device id to GSReporter at once or starts a static timer that
 * waits for GSReporter to initialise. Game events become Adjust event tokens by looking up the
 * event name plus an optional tag in paramsMap, which readParams must have filled first.
 */
package com.jaltevia.ad.imply;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.google.gson.JsonObject;
import com.jaltevia.ad.core.AdChannel;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.InviteUtils;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTables;
import com.jaltevia.gsdistribute.GSReporter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Instance fields hold setup state (config, token map, secret parts), while the attribution cache,
 * the callback counter and the wait flags are static, so the static handleGS and the static timer
 * share them.
 */
public class AdJust extends AdChannel {
    //Adjust的日志Tag
    private static String TAG = "Adjust";
    //Adjust配置
    private AdjustConfig config;
    //Application阶段是否已完成初始化
    public boolean bInitApplication = false;
    //用于存储打点名与记录Token对照的map
    public HashMap<String, String> paramsMap = new HashMap<String, String>();
    /**
     * Set by initApplication and read by initApp when it builds the AdjustConfig, so it is null
     * until initApplication has run.
     */
    private static Context applicationContext;
    /**
     * Filled from AdjustAppToken by readParams without the "-1" check that event keys get, and
     * left empty if the asset cannot be read.
     */
    private String token = "";
    /**
     * Together with info1 to info4, filled only when AdjustAppSign splits into exactly five
     * comma-separated numbers, otherwise all five reach setAppSecret as 0; for "1,2,3,4,5"
     * secretId is 1 and info1 to info4 are 2 to 5.
     */
    private long secretId = 0;
    private long info1 = 0;
    private long info2 = 0;
    private long info3 = 0;
    private long info4 = 0;
    /**
     * Switched to the sandbox environment only when AdjustDebugMode is exactly "true".
     */
    private String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
    //初始化参数标志位
    private boolean bIsInitParams = false;

    /**
     * 计时器
     **/
    static CountDownTimer timer = new CountDownTimer(1 * 60 * 1000, 10) {
        // Polls every 10 ms for up to 60 s; the first tick that finds GSReporter initialised stops
        // the timer and uploads the cached attr, which is the latest attribution handleGS saw
        // rather than the one that started the wait. This cancel path leaves bCountDownStart true.
        @Override
        public void onTick(long millisUntilFinished) {
            if (GSReporter.initialized) {
                System.out.println("Jaltevia :Adjust CountDownTimer is cancel");
                cancel();
                uploadGs(attr);
            }
        }

        // Reached only when GSReporter never became ready within the minute, so nothing is
        // uploaded, and clearing bCountDownStart lets the next handleGS start a new wait.
        @Override
        public void onFinish() {
            bCountDownStart = false;
            System.out.println("Jaltevia :Adjust CountDownTimer is finish");
        }
    };
    /**
     * Application阶段的计时器
     **/
    CountDownTimer applicationTimer = new CountDownTimer(1 * 60 * 1000, 10) {
        // Polls the native layer every 10 ms; the first tick where init() returns true stops
        // polling and runs initApp once.
        @Override
        public void onTick(long millisUntilFinished) {
            if (JniInterface.getInstance().init()) {
                System.out.println("Jaltevia :Adjust application CountDownTimer is cancel");
                applicationTimer.cancel();
                bCountDwonFinishOrCancel = true;
                initApp();
            }
        }

        // If the native layer never reports ready within 60 s, this timer ends without calling
        // initApp, so no AdjustConfig is created on this path and bInitApplication stays false.
        @Override
        public void onFinish() {
            bCountDwonFinishOrCancel = true;
            System.out.println("Jaltevia :Adjust application CountDownTimer is finish");
        }
    };
    /**
     * Counts non-null attribution callbacks from the SDK, and uploadGs does nothing once it
     * exceeds 1: the first callback raises it to 1 and uploads, the second raises it to 2 and is
     * skipped. Calls through initAdSDK do not raise it.
     */
    public static int bHasCallbackUserInfo = 0;

    /**
     * Latest non-null attribution passed to handleGS, which the static timer reads when GSReporter
     * becomes ready.
     */
    private static AdjustAttribution attr;
    /**
     * @brief 计时器开始标志位
     */
    public static boolean bCountDownStart = false;
    /**
     * @brief 计时器完成或者取消标志位
     */
    public static boolean bCountDwonFinishOrCancel = false;
    /**
     * Runs attribution handling again with whatever attribution the SDK currently holds, and
     * handleGS does nothing if that is null.
     */
    @Override
    public void initAdSDK(Activity activity) {
        System.out.println("Jaltevia :Adjust 初始化sdk");
        handleGS(Adjust.getAttribution());
    }

    /**
     * Sends the AdjustOpenApp event through the token map, and for app id "10008" also sends a
     * fixed token directly, bypassing the map.
     */
    @Override
    public void firstOpenApp() {
        super.firstOpenApp();
        trackEvent(new EventBean("AdjustOpenApp",""));
        if(GameHelp.getAppId(null).equals("10008")){
            trackEventByToken("jrbjlf");
        }
    }
    /**
     * The source argument appears only in the log line, and the payload is forwarded under a fixed
     * source string. A null payload makes toString throw, which is caught and logged without
     * tracking anything.
     */
    public static void trackAdRevenue(String source,JSONObject payload) {
     try {
         System.out.println(TAG+"trackAdRevenue-source:"+source+",payload:"+payload.toString());
        Adjust.trackAdRevenue("mopub", payload);
    } catch (Exception e) {
        KarmaLog.logException("Adjust-trackAdRevenue:" + e.toString());
    }
    }

    /**
     * Receives the attribution that handleGS cached, which is non-null there; the counter check
     * makes every call after the second SDK callback a no-op.
     */
    private static void uploadGs(AdjustAttribution attr) {
        try {
            if(bHasCallbackUserInfo>1){
                System.out.println("Jaltevia :多次回调无需上报");
                return;
            }
            System.out.println("Jaltevia :Adjust upload gs");
            String ads_id = Adjust.getAdid();
            KarmaLog.logMessage("adjust-", attr.toString());
            String invitation = attr.clickLabel;
            // A click label that passes the alphanumeric check is treated as an invite code. The
            // context must be an Activity, otherwise the cast throws and the catch ends the method
            // before the device id is reported.
            if (invitation != null && GameUtils.isAlphanumericCode(invitation)) {
                Context context = KarmaSDK.getInstance().getContext();
                if (context != null) {
                    InviteUtils.handleInviteStatus(invitation, (Activity) context, 2);
                }
            }
            // Sends {"adjust":{"adid":<id>}} to GSReporter even when the Adjust id is null or
            // empty; only the preference write below is skipped in that case.
            JsonObject ads_channel_info = new JsonObject();
            ads_channel_info.addProperty("adid", ads_id);
            JsonObject rt = new JsonObject();
            rt.add("adjust", ads_channel_info);
            GSReporter.setAdDeviceIdList(rt);
            Context context = KarmaSDK.getInstance().getContext();
            //存储广告获取到的adid
            if(!TextUtils.isEmpty(ads_id)&&context!=null){
                // Key and value are built from StringTables entries, with the adid appended to the
                // value.
                GameUtils.putPrefs(context,StringTables.strings[71] + StringTables.strings[223],  new String[]{StringTables.strings[223] + StringTables.strings[4]+ads_id});
            }
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }

    }

    /**
     * Each non-null attribution updates the cache and calls send37Track, even when the upload is
     * later skipped, and null input does nothing at all.
     */
    public static void handleGS(AdjustAttribution attr) {
        System.out.println("Jaltevia :开始handleGS");
        if (attr != null) {
            AdJust.attr = attr;
            send37Track(attr.adid);
            if (GSReporter.initialized) {
                uploadGs(attr);
            } else {
                // A second handleGS call while GSReporter is not ready does not restart a wait
                // that is still running. The latest attribution is still cached above, so the
                // running timer uploads that one; once the wait has expired, a new one starts.
                if(bCountDownStart==true){
                    return;
                }
                // Set before starting so a call arriving during the wait returns above, and
                // onFinish is the only place that clears it.
                bCountDownStart = true;
                System.out.println("Jaltevia :开始计时器");
                timer.start();
            }
        }
    }

    /**
     * Only for app id "10010", this looks up a static send37TrackInit(String) method on a class
     * loaded by name and invokes it with the adid. A class that cannot be loaded makes it a no-op,
     * and reflection errors are logged rather than thrown.
     */
    public static void send37Track(String adid) {
        try {
            if(GameHelp.getAppId(null).equals("10010")){
                Class<?> activityClass = GameUtils.loadClass("com.karma.rollthedice.UnityPlayerActivity");
                if(activityClass!=null){
                    Method method = activityClass.getMethod("send37TrackInit", String.class);
                    if (method != null) {
                        method.invoke(null, adid);
                    }
                }
            }
        }catch (Exception e){
            KarmaLog.logException("send37Track()"+e.toString());
        }
    }

    /**
     * Must receive the Application, since it is cast to register the lifecycle tracker. readParams
     * runs first so that token, secret and environment are ready before initApp builds the config.
     */
    @Override
    public void initApplication(Context application) {
        applicationContext = application;
        //读取assets配置参数
        readParams(application);
        ((Application) application).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        System.out.println("Adjust Application线程："+Thread.currentThread().getId());
        // When the native layer is already ready, Adjust is created right away; otherwise the
        // application timer polls for up to a minute.
        if (JniInterface.getInstance().init()) {
            initApp();
        }else{
            applicationTimer.start();
        }
    }

    @Deprecated
    public native AdjustConfig kurama(Context context);

    /**
     * @Note 读取assets配置参数，拼装字段为eventName+tag:token
     */
    private void readParams(Context application) {
        // The body runs once, because bIsInitParams is set only after every key is read. An
        // exception part way, such as an unreadable asset or a non-numeric secret part, leaves the
        // flag false and paramsMap partly filled, so a later call reads again.
        try {
            if (!bIsInitParams) {
                Properties prop = new Properties();
                if (application != null) {
                    // Property names are event names and values are event tokens; a missing key or
                    // the value "-1" leaves the event without a token, so trackEvent only logs it.
                    prop.load(application.getAssets().open("HisokaKuramaAssets"));
                    String startNewUserGuide = prop.getProperty("AdjustStartNewUserGuide");
                    if (startNewUserGuide != null && !"-1".equals(startNewUserGuide)) {
                        paramsMap.put("AdjustStartNewUserGuide", startNewUserGuide);
                    }
                    String invite = prop.getProperty("AdjustInvite");
                    if (invite != null && !"-1".equals(invite)) {
                        paramsMap.put("AdjustInvite", invite);
                    }
                    String viewVideo = prop.getProperty("AdjustViewVideo");
                    if (viewVideo != null && !"-1".equals(viewVideo)) {
                        paramsMap.put("AdjustViewVideo", viewVideo);
                    }
                    String createRole = prop.getProperty("AdjustCreateRole");
                    if (createRole != null && !"-1".equals(createRole)) {
                        paramsMap.put("AdjustCreateRole", createRole);
                    }
                    String joinGroup = prop.getProperty("AdjustJoinGroup");
                    if (joinGroup != null && !"-1".equals(joinGroup)) {
                        paramsMap.put("AdjustJoinGroup", joinGroup);
                    }
                    String openApp = prop.getProperty("AdjustOpenApp");
                    if (openApp != null && !"-1".equals(openApp)) {
                        paramsMap.put("AdjustOpenApp", openApp);
                    }
                    String startPay = prop.getProperty("AdjustStartPay");
                    if (startPay != null && !"-1".equals(startPay)) {
                        paramsMap.put("AdjustStartPay", startPay);
                    }
                    String loadOver = prop.getProperty("AdjustLoadOver");
                    if (loadOver != null && !"-1".equals(loadOver)) {
                        paramsMap.put("AdjustLoadOver", loadOver);
                    }
                    String bindFacebook = prop.getProperty("AdjustBindFacebook");
                    if (bindFacebook != null && !"-1".equals(bindFacebook)) {
                        paramsMap.put("AdjustBindFacebook", bindFacebook);
                    }
                    String finishNewUserGuide = prop.getProperty("AdjustFinishNewUserGuide");
                    if (finishNewUserGuide != null && !"-1".equals(finishNewUserGuide)) {
                        paramsMap.put("AdjustFinishNewUserGuide", finishNewUserGuide);
                    }
                    //读取应用的appToken
                    token = prop.getProperty("AdjustAppToken");
                    String appSecret = prop.getProperty("AdjustAppSign");
                    if (appSecret != null && !"-1".equals(appSecret)) {
                        String[] info = appSecret.split(",");
                        // Any other number of parts leaves all five secret fields at 0.
                        if (info.length == 5) {
                            secretId = Long.valueOf(info[0]);
                            info1 = Long.valueOf(info[1]);
                            info2 = Long.valueOf(info[2]);
                            info3 = Long.valueOf(info[3]);
                            info4 = Long.valueOf(info[4]);
                        }
                    }
                    String adjustDebugMode = prop.getProperty("AdjustDebugMode");
                    if (adjustDebugMode != null && "true".equals(adjustDebugMode)) {
                        environment = AdjustConfig.ENVIRONMENT_SANDBOX;
                    }
                    System.out.println("Jaltevia adjust environment:" + environment);
                    // Each comma-separated entry is "suffix#token" and is stored under the list
                    // name plus the suffix, so "3#abc,5#def" gives AdjustLevelList3 → abc and
                    // AdjustLevelList5 → def. Entries without exactly one '#' are dropped, and
                    // trackEvent finds them with eventName "AdjustLevelList" and tag "3".
                    String playerLevelList = prop.getProperty("AdjustLevelList");
                    if (playerLevelList != null && !"-1".equals(playerLevelList)) {
                        String list[] = playerLevelList.split(",");
                        for (String entry : list) {
                            String pair[] = entry.split("#");
                            if (pair.length == 2) {
                                paramsMap.put("AdjustLevelList" + pair[0], pair[1]);
                            }
                        }
                    }
                    // Same "suffix#token" format, stored under AdjustActOverList plus the suffix.
                    String actOverList = prop.getProperty("AdjustActOverList");
                    if (actOverList != null && !"-1".equals(actOverList)) {
                        String list[] = actOverList.split(",");
                        for (String entry : list) {
                            String pair[] = entry.split("#");
                            if (pair.length == 2) {
                                paramsMap.put("AdjustActOverList" + pair[0], pair[1]);
                            }
                        }
                    }
                    bIsInitParams = true;
                }
            }
        } catch (Exception e) {
            KarmaLog.logException("GameHelp-getPropertiesValue:" + e.toString());
        }

    }

    @Override
    public void onCreate(Activity activity) {
    }

    /**
     * Registered on the Application, so every activity's resume and pause drive the Adjust
     * session, independent of this channel's empty onResume and onPause overrides.
     */
    private static final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // not needed, we will use onResume instead
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Used to resume or start the session
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Used to pause the session
            Adjust.onPause();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Not needed
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Not needed
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Not needed
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Not needed
        }
    }

    /**
     * Needs applicationContext and the values from readParams, and is called either directly from
     * initApplication or from the application timer's first ready tick. The listeners are set
     * before Adjust.onCreate so they are part of the config the SDK starts with.
     */
    private void initApp() {
        //环境两种，AdjustConfig.ENVIRONMENT_SANDBOX调试和AdjustConfig.ENVIRONMENT_PRODUCTION上线运营
        //设置归因变化监听
        config = new AdjustConfig(applicationContext, token, environment);
        config.setAppSecret(secretId, info1, info2, info3, info4);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                if (attribution != null) {
                    // Counted before handleGS so that uploadGs already sees this callback in the
                    // count.
                    bHasCallbackUserInfo++;
                    System.out.println("Jaltevia :Adjust收到归因回调");
                    handleGS(attribution);
                }
            }
        });
        //深度链接回调，读取邀请码
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri adjustDeeplink) {
                if (adjustDeeplink != null) {
                    try {
                        System.out.println("Jaltevia AdjustListen Uri:" + adjustDeeplink.toString());
                        // Returns null when the link has no invitecode parameter; that null is
                        // passed on to handleInviteStatus as is.
                        String invitecode = adjustDeeplink.getQueryParameter("invitecode");
                        System.out.println("Jaltevia AdjustListen invitecode:" + invitecode);
                        Context context = KarmaSDK.getInstance().getContext();
                        if (context != null) {
                            // Uses the same invite handler and mode 2 as the click-label path in
                            // uploadGs.
                            InviteUtils.handleInviteStatus(invitecode, (Activity) context, 2);
                        }
                    }catch ( Exception e){
                        KarmaLog.logException(e.toString());
                    }
                }
                //返回false，不由Adjust打开深度链接
                return false;
            }
        });
        //Adjust事件打点
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            // Both tracking listeners only log the SDK's response and change no state.
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                System.out.println(TAG + "track success:" + eventSuccessResponseData.toString());
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                System.out.println(TAG + "track fail:" + eventFailureResponseData.toString());
            }
        });
        Adjust.onCreate(config);
        // Set only here, after the SDK has been created from the config.
        bInitApplication = true;
        //第一次启动
        firstOpenApp();
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }

    @Override
    public void trackEvent(EventBean eventBean) {
        // The lookup key is eventName followed by tag when tag is non-empty, else eventName alone,
        // so "AdjustLevelList" with tag "3" looks up AdjustLevelList3.
        String eventName = eventBean.getEventName(), tag = eventBean.getTag();
        KarmaLog.logMessage(TAG, "eventName:" + eventName + ",tag:" + tag);
        String eventNameKey;
        //Tag不为空,启动分成模式
        if (tag != null && !TextUtils.isEmpty(tag)) {
            //分层，拼接eventName
            eventNameKey = eventName + tag;
        } else {
            eventNameKey = eventName;
        }
        String eventToken = paramsMap.get(eventNameKey);
        KarmaLog.logMessage(TAG, "eventToken:" + eventToken);
        // Events with no configured token are only logged and never sent.
        if (eventToken != null && !TextUtils.isEmpty(eventToken)) {
            //按key打点
            Adjust.trackEvent(new AdjustEvent(eventToken));
        } else {
            KarmaLog.logMessage(TAG, "不存在" + eventName + "的token");
        }
    }

    @Override
    public void trackEventByToken(String eventToken) {
        // Sends the given token directly, without the paramsMap lookup or the "-1" filtering that
        // readParams applies.
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }
}
