/*
 * The full set of calls the game makes into the SDK: app and activity setup, the activity
 * lifecycle, device and third-party accounts, payment, data submission, invites, Facebook friends,
 * sharing and local pushes. Every method returns void, so the asynchronous calls report their
 * results through the callback object passed in.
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
 * What the game's calls reach through SDKDelegate. BaseGameSdk implements the lifecycle part;
 * SDKDelegate.initSdk installs the concrete class.
 */
public interface GameImplement {
    /**
     * Takes a plain Context, so it can run at application start before any activity exists;
     * KarmaGameSdk binds the push service here.
     */
    void initApplication(Context context);

    /**
     * The result arrives through InitCB; KarmaGameSdk passes it on to PluginManager.init.
     */
    void initActivity(Activity activity, InitCB initCB);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void deviceLogin(Activity activity, LoginCB loginCB);

    void deviceLoginV2(Activity activity, LoginCB loginCB);

    /**
     * In KarmaGameSdk, platform 1 signs in with Facebook and any other value with Google Play
     * Games; the two switch calls choose the same way.
     */
    void bindThirdUser(Activity activity, BindThirdCB bindThirdCB, int platform);

    void switchThirdUser(Activity activity, SwitchUserCB switchUserCB, int platform);

    void switchThirdUserV2(Activity activity, SwitchUserCB switchUserCB, int platform);

    void unbindThirdUser(Activity activity, UnbindThirdCB unbindThirdCB, int platform);

    void pay(Activity activity, UserOrder order, PayCB payCB);

    /**
     * KarmaGameSdk names submitType gameState.
     */
    void submitData(DataBean dataBean, int submitType);

    void checkPayService(Context context, CheckPayCB checkPayCB);

    void getInviteFriendCode(Activity activity, InviteCB inviteCB);

    void checkInviteCode(Activity activity, String code, CheckInviteCB checkInviteCB);

    /** A once push: notify type (channel), texts, delay in seconds and the game's push id. */
    void localPushDelay(int notifyType, String title, String text, long delaySeconds, int pushId);

    /** A daily push at hours:minutes: notify type (channel), texts and the game's push id. */
    void localPushTiming(int hours, int minutes, int notifyType, String title, String text, int pushId);

    void cancelAllPush();

    /**
     * pushId is the id given earlier to localPushDelay or localPushTiming.
     */
    void cancelLocalPush(int pushId);

    void queryFacebookFriendsList(Activity activity, FacebookFriendsCB facebookFriendsCB);

    void shareURL(Activity activity, int platform, String url, ShareCB shareCB);
}
