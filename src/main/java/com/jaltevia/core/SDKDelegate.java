/*
 * Hands SDK calls on to the GameImplement held by the KarmaSDK singleton. Every method except
 * initSdk passes its arguments through unchanged and adds no logic of its own. initSdk has to run
 * first: it loads the implementation class named at StringTables.strings[30] by reflection,
 * installs it in KarmaSDK and initialises it with the context. The lifecycle forwarders, onCreate2
 * through onStop2 together with onActivityResult2 and onNewIntent2, mirror Activity callbacks by
 * name and hand the activity or intent straight through.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.callback.FacebookFriendsCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.InviteCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.ShareCB;
import com.jaltevia.callback.SwitchUserCB;
import com.jaltevia.callback.UnbindThirdCB;

/**
 * SDK代理类
 */
public class SDKDelegate {

    private static String cachedString;
    
    /**
     * 三方绑定游戏方接口
     * 
     * @param activity 上下文
     * @param bindThirdCB 回调函数
     * @param platform 三方平台
     */
    public void bindThirdUser2(Activity activity, BindThirdCB bindThirdCB, int platform) {
        // Looks the implementation up in KarmaSDK on every call, so a replacement installed there
        // later takes effect at once.
        KarmaSDK.getInstance().getGameImplement().bindThirdUser(activity, bindThirdCB, platform);

    }

    public void loginDevice(Activity activity, LoginCB loginCB) {
        KarmaSDK.getInstance().getGameImplement().deviceLogin(activity, loginCB);
    }
    
    public void loginDeviceV2(Activity activity, LoginCB loginCB) {
        KarmaSDK.getInstance().getGameImplement().deviceLoginV2(activity, loginCB);
    }

    /**
     * 自定义的Activity里面的初始化
     * 
     * @param activity
     * @param initCB
     */
    public void initActivity2(Activity activity, InitCB initCB) {
        KarmaSDK.getInstance().getGameImplement().initActivity(activity, initCB);

    }

    public void initSdk(Context context) {

        try {
            // newInstance needs a public no-argument constructor on that class. A missing class, a
            // failed cast or a constructor error is caught below and only logged.
            Class<?> gameClass = Class.forName(StringTables.strings[30]);
            GameImplement gameImplement;
            gameImplement = (GameImplement) gameClass.newInstance();
            // The implementation is installed before initApplication runs. If initApplication
            // throws, KarmaSDK still holds this instance, but GameUtils.setLogDebug is skipped.
            KarmaSDK.getInstance().setGameImplement(gameImplement);

            KarmaSDK.getInstance().getGameImplement().initApplication(context);

            GameUtils.setLogDebug(context);

        } catch (Exception e) {
            KarmaLog.logException("Game-initApplication:" + e.toString());
        }

    }

    public void onActivityResult2(Activity activity, int requestCode, int resultCode, Intent data) {
        KarmaSDK.getInstance().getGameImplement().onActivityResult(activity, requestCode, resultCode,
                data);
    }

    public void onCreate2(Activity activity) {
        KarmaSDK.getInstance().getGameImplement().onCreate(activity);
    }

    public void onDestroy2(Activity activity) {
        KarmaSDK.getInstance().getGameImplement().onDestroy(activity);
    }

    public void onNewIntent2(Intent intent) {
        KarmaSDK.getInstance().getGameImplement().onNewIntent(intent);
    }

    public void onPause2(Activity activity) {
        KarmaSDK.getInstance().getGameImplement().onPause(activity);
    }

    public void onRestart2(Activity activity) {
        KarmaSDK.getInstance().getGameImplement().onRestart(activity);
    }

    public void onResume2(Activity activity) {
        KarmaSDK.getInstance().getGameImplement().onResume(activity);
    }

    public void onStart2(Activity activity) {
        KarmaSDK.getInstance().getGameImplement().onStart(activity);
    }

    public void onStop2(Activity activity) {
        KarmaSDK.getInstance().getGameImplement().onStop(activity);
    }

    public void pay2(Activity activity, UserOrder order, PayCB payCB) {
        KarmaSDK.getInstance().getGameImplement().pay(activity, order, payCB);

    }

    public void submitData2(DataBean dataBean, int submitType) {
        KarmaSDK.getInstance().getGameImplement().submitData(dataBean, submitType);
    }

    /**
     * 三方切换游戏方接口
     * 
     * @param activity 上下文
     * @param switchUserCB 回调函数
     * @param platform 三方平台
     */
    public void switchThirdUser2(Activity activity, SwitchUserCB switchUserCB, int platform) {
        KarmaSDK.getInstance().getGameImplement().switchThirdUser(activity, switchUserCB, platform);
    }
    
    /**
     * 三方切换游戏方接口
     * 
     * @param activity 上下文
     * @param switchUserCB 回调函数
     * @param platform 三方平台
     */
    public void switchThirdUserV22(Activity activity, SwitchUserCB switchUserCB, int platform) {
        // Takes the same arguments as switchThirdUser2 and differs only in calling
        // switchThirdUserV2.
        KarmaSDK.getInstance().getGameImplement().switchThirdUserV2(activity, switchUserCB, platform);
    }

    /**
     * 三方解绑游戏方接口
     * 
     * @param activity 上下文
     * @param unbindThirdCB 回调函数
     * @param unbindPlatform 三方平台
     */
    public void unbindThirdUser2(Activity activity, UnbindThirdCB unbindThirdCB,
            int unbindPlatform) {
        KarmaSDK.getInstance().getGameImplement()
                .unbindThirdUser(activity, unbindThirdCB, unbindPlatform);
    }

    public void checkPayService2(Context context, CheckPayCB checkPayCB) {
        KarmaSDK.getInstance().getGameImplement().checkPayService(context, checkPayCB);
    }

    public void getInviteFriendCode2(Activity activity,InviteCB inviteCB) {
        KarmaSDK.getInstance().getGameImplement().getInviteFriendCode(activity,inviteCB);
    }

    public void checkInviteCode2(Activity activity, String code, CheckInviteCB checkInviteCB) {
        KarmaSDK.getInstance().getGameImplement().checkInviteCode(activity, code,checkInviteCB);
    }

    public void localPushDelay2(int notifyType, String title, String content, long delaySeconds, int pushId) {
        KarmaSDK.getInstance().getGameImplement()
                .localPushDelay(notifyType, title, content, delaySeconds, pushId);
    }
    
    /**
     * The argument order differs from localPushDelay2: hour and minute come before notifyType
     * here, and pushId is last in both.
     */
    public void localPushTiming2(int hour, int minute, int notifyType, String title, String content, int pushId) {
        KarmaSDK.getInstance().getGameImplement()
                .localPushTiming(hour, minute, notifyType, title, content, pushId);
    }
    
    public void cancelAllPush() {
        KarmaSDK.getInstance().getGameImplement().cancelAllPush();
    }
    
    public void cancelLocalPush2(int pushId) {
        KarmaSDK.getInstance().getGameImplement()
                .cancelLocalPush(pushId);
    }
    
    public void queryFacebookFriendsList2(Activity activity, FacebookFriendsCB facebookFriendsCB) {
        KarmaSDK.getInstance().getGameImplement().queryFacebookFriendsList(activity, facebookFriendsCB);
    }
    
    public void shareURL2(Activity activity,int platform, String url, ShareCB shareCB) {
        KarmaSDK.getInstance().getGameImplement().shareURL(activity, platform, url,shareCB);
    }

}
