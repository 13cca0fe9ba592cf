/*
 * Routes each GameImplement call to the SDK part that handles it, and adds the glue between those
 * parts. initActivity wires up the plugin, GS reporter, ads and share parts, queues three
 * background catch-up jobs, and marks the SDK as initialised before handing the InitCB to
 * PluginManager. Logins and account switches store the game's callback and flags on UserManager
 * before starting the flow. A successful login also sets the login-check flag and reports invites
 * kept from earlier. Local pushes become Messages to LocalPushNewService, which initApplication
 * binds once and whose Messenger every push call shares.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.jaltevia.ad.core.AdManager;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.KarmaPushBean;
import com.jaltevia.bean.LoginResult;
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
import com.jaltevia.faq.CsManager;
import com.jaltevia.gsdistribute.GSReporter;
import com.jaltevia.gsdistribute.ReportData;
import com.jaltevia.share.ShareManager;
import com.jaltevia.user.acc.FaceBookActivity;
import com.jaltevia.user.acc.GoogleGameServiceActivity;
import com.jaltevia.user.login.FacebookFriendsUtils;
import com.jaltevia.user.login.OrderUtils;
import com.jaltevia.user.manager.PluginManager;
import com.jaltevia.user.manager.UserManager;
import com.jaltevia.user.pay.util.PayUtils;

/**
 * The GameImplement that SDKDelegate.initSdk installs: hands each call on to the account and pay
 * managers, the invite, friends, share, ads, customer-service and GS parts, and the bound
 * LocalPushNewService.
 */
public class KarmaGameSdk extends BaseGameSdk {
    /** LocalPushNewService's Messenger once bound; pushes sent before that are dropped. */
    private Messenger pushService;

    @Override
    public void initApplication(Context context) {
        // Binding through the application context keeps the connection alive past any one
        // activity, and BIND_AUTO_CREATE starts the service if it is not running; the bind is
        // asynchronous, so pushService stays null until onServiceConnected runs.
        context.getApplicationContext().bindService(new Intent(context, LocalPushNewService.class),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        // Wraps the service's binder so that sendPush can post Messages to it.
                        pushService = new Messenger(binder);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Clearing it on disconnect means later pushes fail inside sendPush's
                        // catch.
                        pushService = null;
                    }
                }, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void initActivity(final Activity act, InitCB initCB) {
        // The base class runs first, then each part receives the activity.
        super.initActivity(act, initCB);
        PluginManager.getInstance().setActivity(act);
        GSReporter.init(act);
        AdManager.getInstance().initAdSdk(act);
        ShareManager.getInstance().initShareSDK(act);
        // These three jobs run on the shared pool, so the activity's init does not wait for
        // history reports, failed Google order reports or the expired-notification check; they
        // finish in no fixed order.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ReportData.reportHistory();
            }
        });
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                OrderUtils.reportGoogleFailData(act);
            }
        });
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LocalNotificationManager.getInstance().checkExpiredNotifications(act);
            }
        });
        // Set before PluginManager.init receives initCB, so anything reached from that call reads
        // the SDK as initialised.
        KarmaSDK.getInstance().setbSdkInit(true);
        PluginManager.getInstance().init(act, initCB);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        ShareManager.getInstance().onResume(activity);
        PayUtils.onResume();
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        ShareManager.getInstance().onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        PluginManager.getInstance().exitGame(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only ShareManager receives activity results here.
        ShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void submitData(DataBean dataBean, int gameState) {
        super.submitData(dataBean, gameState);
        // After the base class handles the data, customer service logs in with the activity the
        // base class holds.
        CsManager.getInstance().login(mActivity);
    }

    @Override
    public void deviceLogin(Activity act, LoginCB cb) {
        login(act, cb, false);
    }

    @Override
    public void deviceLoginV2(Activity act, LoginCB cb) {
        login(act, cb, true);
    }

    /**
     * A login the server accepted is the login check that invites and pre-registration wait for;
     * the invites InviteUtils kept before it ("code&&0") are reported then.
     */
    private void login(final Activity act, final LoginCB cb, boolean v2) {
        // The game's callback is wrapped rather than stored directly, so the SDK can act on a
        // success before the game hears of it; failures pass through unchanged.
        UserManager.getInstance().setLoginCallback(new LoginCB() {
            @Override
            public void onLoginSuccess(LoginResult result) {
                KarmaSDK.getInstance().setCheckLoginSuc(true);
                // Kept invites from the KarmaInviteWeb prefs are reported with origin 1, and those
                // from KarmaInviteAdjust with origin 2.
                reportKeptInvite(act, "KarmaInviteWeb", 1);
                reportKeptInvite(act, "KarmaInviteAdjust", 2);
                cb.onLoginSuccess(result);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                cb.onLoginFailed(code, msg);
            }
        });
        // The callback and the version flag are both set before autoLogin starts the flow.
        UserManager.getInstance().setLogin(v2);
        PluginManager.getInstance().autoLogin();
    }

    private static void reportKeptInvite(Activity act, String prefs, int origin) {
        String kept = GameUtils.getPref(act, prefs, "INVITE_FRIEND");
        // Only values ending in "&&0" are reported, with that suffix cut off. For example,
        // "AB12&&0" has length 7, so substring(0, 4) reports "AB12"; any other value is left
        // alone.
        if (kept.endsWith("&&0")) {
            InviteUtils.reportInviteCode(act, kept.substring(0, kept.length() - 3), origin);
        }
    }

    @Override
    public void switchThirdUser(Activity act, SwitchUserCB cb, int platform) {
        switchUser(act, cb, platform, false);
    }

    @Override
    public void switchThirdUserV2(Activity act, SwitchUserCB cb, int platform) {
        switchUser(act, cb, platform, true);
    }

    private void switchUser(Activity act, SwitchUserCB cb, int platform, boolean v2) {
        // The callback, version flag and login type are all stored on UserManager before the
        // sign-in activity opens.
        UserManager.getInstance().setSwitchCallback(cb);
        UserManager.getInstance().setNew(v2);
        UserManager.getInstance().setLoginType(platform);
        signIn(act, platform, StringTables.strings[10]);
    }

    @Override
    public void bindThirdUser(Activity act, BindThirdCB cb, int platform) {
        UserManager.getInstance().setBindCallback(cb);
        signIn(act, platform, StringTables.strings[7]);
    }

    /** Platform 1 signs in with Facebook, any other with Google Play Games; action tags the result. */
    private void signIn(Activity act, int platform, String action) {
        // The key and value arrays pair by position: the two native credential values and the
        // action go under the three string-table keys.
        OrderUtils.openActivity(act, platform == 1 ? FaceBookActivity.class : GoogleGameServiceActivity.class,
                new String[] {StringTables.strings[37], StringTables.strings[38], StringTables.strings[11]},
                new String[] {JniInterface.getInstance().getCId(), JniInterface.getInstance().getCSt(), action},
                null);
    }

    @Override
    public void unbindThirdUser(Activity act, UnbindThirdCB cb, int platform) {
        UserManager.getInstance().setUnbindCallback(cb);
        // The game's callback is stored first; the unbind itself goes straight to PluginManager
        // with the platform.
        PluginManager.getInstance().unbindThirdParty(platform);
    }

    @Override
    public void pay(Activity act, UserOrder order, PayCB cb) {
        PluginManager.getInstance().pay(act, cb, order);
    }

    @Override
    public void checkPayService(Context context, CheckPayCB cb) {
        OrderUtils.checkPayService(context, cb);
    }

    @Override
    public void getInviteFriendCode(Activity act, InviteCB cb) {
        InviteUtils.getInviteCode(act, cb);
    }

    @Override
    public void checkInviteCode(Activity act, String code, CheckInviteCB cb) {
        InviteUtils.checkInviteCode(act, code, cb);
    }

    @Override
    public void queryFacebookFriendsList(Activity act, FacebookFriendsCB cb) {
        FacebookFriendsUtils.queryFriends(act, cb);
    }

    @Override
    public void shareURL(Activity act, int platform, String url, ShareCB cb) {
        ShareManager.getInstance().shareURL(act, platform, url, cb);
    }

    @Override
    public void localPushDelay(int notifyType, String title, String text, long delaySeconds, int pushId) {
        // A once push carries only the delay; hours and minutes are 0.
        sendPush(0, new KarmaPushBean(notifyType, title, text, delaySeconds, pushId, 0, 0));
    }

    @Override
    public void localPushTiming(int hours, int minutes, int notifyType, String title, String text,
            int pushId) {
        // A daily push carries hours and minutes, and the delay is 0.
        sendPush(1, new KarmaPushBean(notifyType, title, text, 0, pushId, hours, minutes));
    }

    @Override
    public void cancelLocalPush(int pushId) {
        // Cancelling one push needs only pushId; the other fields are blanks.
        sendPush(2, new KarmaPushBean(0, null, null, 0, pushId, 0, 0));
    }

    @Override
    public void cancelAllPush() {
        // Cancel-all sends no push, so "pushinfo" holds null.
        sendPush(3, null);
    }

    /** LocalPushNewService's codes: 0 once, 1 daily, 2 cancel one, 3 cancel all; push under "pushinfo". */
    private void sendPush(int what, KarmaPushBean push) {
        try {
            // No target handler is given; the Messenger delivers the Message to the service's
            // handler with what as its code.
            Message message = Message.obtain(null, what);
            Bundle data = new Bundle();
            // putSerializable needs KarmaPushBean to be Serializable, since the bean travels to
            // the service inside the Bundle.
            data.putSerializable("pushinfo", push);
            message.setData(data);
            pushService.send(message);
        } catch (Exception e) {
            // Any failure ends here as a log line, including a null pushService before the bind
            // completes; the caller gets no error.
            KarmaLog.logException("KarmaGameSdk-sendPush:" + e.toString());
        }
    }
}
