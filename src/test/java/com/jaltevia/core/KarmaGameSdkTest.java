/*
 * Drives KarmaSDK through a KarmaGameSdk installed with setGameImplement and checks what reaches
 * notifications, callbacks and the SDK's printed log. setUp registers a launcher activity and
 * binds a real LocalPushNewService into the shadow application. As a result, pushes from localPush
 * and startLocalPushEveryDay are posted as real notifications, which waitFor polls; a daily push
 * is made due by shifting the default time zone. A Recorder appends every callback as a string to
 * the shared calls list, and printed captures System.out with logging on. tearDown restores the
 * zone and resets the push, login-check and init flags, the game implementation and mDataBean.
 */
package com.jaltevia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.FacebookFriendsBean;
import com.jaltevia.bean.LoginResult;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.callback.FacebookFriendsCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.user.manager.PluginManager;
import com.jaltevia.user.manager.UserManager;
import com.jaltevia.user.pay.util.PayUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * KarmaSDK's calls through KarmaGameSdk to the parts they end in, with no table read on the way; the
 * local pushes reach the bound LocalPushNewService as messages 0 (once), 1 (daily), 2 (cancel one)
 * and 3 (cancel all).
 */
@RunWith(RobolectricTestRunner.class)
public class KarmaGameSdkTest {
    /** The game's launcher activity, which a tap on the notification opens. */
    public static class GameActivity extends Activity {
    }

    private Application app;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;
    /**
     * Taken when the test object is built, before any test changes the JVM default zone, so that
     * tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * KarmaSDK is a singleton shared by every test, which is why tearDown resets what the tests
     * set on it.
     */
    private final KarmaSDK sdk = KarmaSDK.getInstance();
    /**
     * Filled by the Recorder in call order; tests compare the whole list, so both the order and
     * any extra entry matter.
     */
    private final List<String> calls = new ArrayList<>();
    private final Recorder cb = new Recorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        // A MAIN/LAUNCHER filter on GameActivity gives the package a launch intent, which the
        // first test finds as the notification's tap target.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // the service keeps the first NotificationManager it sees; each test has a new application
        ReflectionHelpers.setStaticField(LocalPushNewService.class, "notificationManager", null);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        // the service the system would start for the binding
        LocalPushNewService service = Robolectric.setupService(LocalPushNewService.class);
        // Registering the binder from onBind makes a bindService call for LocalPushNewService
        // connect to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalPushNewService.class),
                service.onBind(new Intent(app, LocalPushNewService.class)));

        // as SDKDelegate.initSdk does with the class the table names
        KarmaGameSdk game = new KarmaGameSdk();
        sdk.setGameImplement(game);
        game.initApplication(app);
        // Runs queued main-looper work, such as the service connection, before the test starts
        // sending pushes.
        settle();
    }

    @After
    public void tearDown() {
        // The zone comes first because noonInTwoSeconds replaces the JVM default for every later
        // test too.
        TimeZone.setDefault(zone);
        sdk.setbYLocalPush(false);
        sdk.setCheckLoginSuc(false);
        sdk.setbSdkInit(false);
        sdk.setGameImplement(null);
        KarmaSDK.mDataBean = null;
    }

    /** Lets the service's handler take the message and its thread take the schedule time. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Idling covers only main-looper work; the short sleep gives the service's own thread
            // its turn.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A zone where 12:00 comes about two seconds from now. */
    private static void noonInTwoSeconds() {
        // Rounds the current time down to a whole second and adds two seconds, in milliseconds.
        long target = (System.currentTimeMillis() / 1000 + 2) * 1000;
        // The offset is 12 h minus the target's time of day in UTC, so local time at the target
        // reads 12:00. For example, a target at 01:00 UTC gives 43,200,000 − 3,600,000 =
        // 39,600,000 ms, which is +11 h. The result lies within ±12 h, which fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600 * 1000L - target % (24 * 3600 * 1000L)), "Noon"));
    }

    /** Waits until the notifications with these ids are posted, or six seconds. */
    private void waitFor(int... ids) throws Exception {
        // One deadline covers all ids, so the total wait is six seconds, not six per id. On
        // timeout the method returns quietly, and the caller's assertions fail on the missing
        // notification.
        long end = System.currentTimeMillis() + 6000;
        for (int id : ids) {
            while (notifications.getNotification(id) == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void onceAndDailyPushesGoThroughTheBoundService() throws Exception {
        sdk.setbYLocalPush(true); // the login's AndNewPush switch
        // Snapshot of the live threads, so that the threads the once push starts can be told
        // apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The 4 comes back as the channel id and the string "7" as the notification id, as the
        // assertions below check.
        sdk.localPush(app, 4, "Title 7", "Text 7", 1, "7");
        settle();
        List<Thread> onceTimers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its thread "Timer-" plus a number by default; exactly one new
            // such thread must appear for one once push.
            if (thread.getName().startsWith("Timer") && !before.contains(thread)) {
                onceTimers.add(thread);
            }
        }
        assertEquals(1, onceTimers.size());
        noonInTwoSeconds();
        // Daily push at 12:00, which the shifted zone places two seconds ahead, on channel "2"
        // with id 8.
        sdk.startLocalPushEveryDay(app, 12, 0, 2, "Daily 8", "Text 8", "8");
        settle();
        // Right after scheduling, the once push has not shown yet, so its delay is really waited
        // out.
        assertNull(notifications.getNotification(7));

        waitFor(7, 8);
        Notification once = notifications.getNotification(7);
        assertEquals("Title 7", once.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text 7", once.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("4", once.getChannelId());
        // The channel is created with the id the push names.
        assertNotNull(manager.getNotificationChannel("4"));
        assertNotEquals(0, once.getSmallIcon().getResId());
        // Tapping the notification opens the launcher activity registered in setUp.
        Intent tap = shadowOf(once.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());
        Notification daily = notifications.getNotification(8);
        assertEquals("Daily 8", daily.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2", daily.getChannelId());
        // the once push's timer thread ends after it fired
        onceTimers.get(0).join(2000);
        assertFalse(onceTimers.get(0).isAlive());
    }

    @Test
    public void cancelOneAndCancelAllDropThePushesScheduledBefore() throws Exception {
        sdk.setbYLocalPush(true);
        sdk.localPush(app, 4, "One", "", 1, "1");
        sdk.localPush(app, 4, "Two", "", 1, "2");
        settle();
        sdk.cancelLocalPushOnce(app, "1");
        settle();
        // The extra 300 ms gives push 1, scheduled at the same time as push 2, room to show if it
        // had not been cancelled.
        waitFor(2);
        Thread.sleep(300);
        assertNotNull(notifications.getNotification(2));
        assertNull(notifications.getNotification(1));

        sdk.localPush(app, 4, "Three", "", 1, "3");
        noonInTwoSeconds();
        sdk.startLocalPushEveryDay(app, 12, 0, 2, "Daily 5", "", "5");
        settle();
        // what KarmaSDK.cancelAllLocalPushOnce / EveryDay call first (their records are under table keys)
        new SDKDelegate().cancelAllPush();
        settle();
        // A push sent after cancel-all must still show, so the service keeps working after
        // clearing its schedule.
        sdk.localPush(app, 4, "Four", "", 1, "4");
        settle();
        waitFor(4);
        Thread.sleep(1500); // past the daily push's time
        assertNotNull(notifications.getNotification(4));
        assertNull(notifications.getNotification(3));
        assertNull(notifications.getNotification(5));
    }

    @Test
    public void payCheckPayAndFriendsReachTheirPartsAndAnswerWithoutPlayServicesOrLogin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginManager.getInstance().setActivity(activity); // done by initActivity
        // With no Play services in the test environment, the check fails with 1089 "no gp
        // service".
        sdk.checkPayService(activity, cb);
        UserOrder order = new UserOrder();
        order.setPayId(null); // a pay id first sends a funnel event named in the table
        // An order with a null pay id ends in onPayCancel, while a null order on the next line
        // ends in onPayFail.
        sdk.pay(activity, order, cb);
        sdk.pay(activity, null, cb);
        KarmaSDK.mDataBean = new DataBean();
        // Even with a DataBean in place, an empty user id counts as not logged in, so the friends
        // query fails with 400.
        UserManager.getInstance().setUserId("");
        sdk.queryFacebookFriendsList(activity, cb);
        // Each answer arrives before its call returns, so the list follows the order of the calls
        // above.
        assertEquals(List.of("failed 1089 no gp service", "payCancel", "payFail", "failed 400 not login"), calls);
        // No call started an activity, such as a purchase or Facebook screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deviceLoginHandsTheResultOnAndASuccessReportsTheInviteKeptBeforeIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginManager.getInstance().setActivity(activity);
        // an invite from the web that arrives after init and before the login check is kept as "&&0";
        // the Adjust one here was already reported ("&&2")
        sdk.setbSdkInit(true);
        // With init done, a web invite (source 1) is stored under KarmaInviteWeb with the "&&0"
        // suffix, as the next assertion reads back.
        InviteUtils.handleInviteStatus("WEB1234", activity, 1);
        GameUtils.putPrefsDashSplit(activity, "KarmaInviteAdjust", "INVITE_FRIEND-ADJ1234&&2");
        assertEquals("WEB1234&&0", GameUtils.getPref(activity, "KarmaInviteWeb", "INVITE_FRIEND"));
        // the request itself needs the table; the callbacks are in place before it
        sdk.deviceLoginV2(activity, cb);
        // deviceLoginV2 leaves the UserManager reporting isLogin true, even though its request
        // cannot complete here.
        assertTrue(UserManager.getInstance().isLogin());
        // A failure notified through UserManager reaches the Recorder as onLoginFailed and leaves
        // the login check unset.
        UserManager.getInstance().notifyLoginFailed(400, "timeout");
        assertFalse(sdk.isCheckLoginSuc());
        final LoginResult result = new LoginResult();
        result.setUserId("10001");
        // the report's event is what the SDK logs and hands to the GS plugins (its request needs the table)
        String printed = printed(new Runnable() {
            @Override
            public void run() {
                UserManager.getInstance().notifyLoginSuccess(result);
            }
        }, "check_invite_code");
        // A success notified through UserManager sets the check flag and hands the result on, as
        // the call list shows.
        assertTrue(sdk.isCheckLoginSuc());
        assertEquals(List.of("loginFailed 400 timeout", "login 10001"), calls);
        assertTrue(printed, printed.contains("\"eventId\":\"check_invite_code\""));
        // Only the kept web code is reported, with ori "1".
        assertTrue(printed, printed.contains("\"param\":{\"inviteCode\":\"WEB1234\",\"ori\":\"1\"}"));
        // The Adjust code, already marked "&&2", is not reported again.
        assertFalse(printed, printed.contains("ADJ1234"));

        sdk.deviceLogin(activity, cb);
        // The older deviceLogin call leaves isLogin false, unlike deviceLoginV2 above.
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void onResumeAfterLoginReportsTheOwnedPreRegistrationReward() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.setContext(activity); // done by initActivity
        try {
            GameHelp.loadProperties(app);
            // settings is GameHelp's static Properties, filled by loadProperties; changing it here
            // affects every reader until it is reloaded.
            Properties settings = ReflectionHelpers.getStaticField(GameHelp.class, "settings");
            // Names "pre_gems" as the pre-registration product that onResume looks for among owned
            // purchases.
            settings.setProperty("PreRegistGoods", "pre_gems");
            BillingClient.resetAccount();
            // An owned in-app purchase of pre_gems with token tok-1, which the report below must
            // carry.
            BillingClient.addOwnedPurchase(BillingClient.SkuType.INAPP,
                    new Purchase("{\"productId\":\"pre_gems\",\"purchaseToken\":\"tok-1\",\"purchaseState\":0}"));
            // what the login's price-list step and purchase check leave behind
            PayUtils.initGpService(activity);
            shadowOf(Looper.getMainLooper()).idle();
            PayUtils.handleGooglePriceList(new ArrayList<SkuDetails>());
            PayUtils.setCheckUnconsumeDisable();
            sdk.setCheckLoginSuc(true);

            // the reward's event, sent before its signed request (whose digest the table names)
            String printed = printed(new Runnable() {
                @Override
                public void run() {
                    sdk.onResume(activity);
                }
            }, "sdk_preregist_awards_send");
            // The event's parameters carry the product id and the purchase token of the owned
            // purchase.
            assertTrue(printed, printed.contains("\"param\":{\"iap\":\"pre_gems\",\"payToken\":\"tok-1\"}"));
        } finally {
            // Reloads the settings and empties the billing account even if an assertion failed, so
            // the changed property and the purchase do not leak into later tests.
            GameHelp.loadProperties(app);
            BillingClient.resetAccount();
        }
    }

    @Test
    public void aPayStepWithoutParamIsStillReported() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String printed = printed(new Runnable() {
            @Override
            public void run() {
                // A null param must not stop the pay funnel event from being logged.
                GameUtils.reportPayEvent(activity, "sdk_pay_init", "330005", "SdkPayFunnel", null);
            }
        }, "\"eventId\":\"sdk_pay_init\"");
        assertTrue(printed, printed.contains("\"eventId\":\"sdk_pay_init\""));
    }

    /** What the SDK prints, with its log on, while the action runs and until it has printed awaited. */
    private String printed(Runnable action, String awaited) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush makes each println land in the buffer at once, which the polling loop below
        // relies on.
        System.setOut(new PrintStream(bytes, true));
        KarmaSDK.isLog = true;
        // bIsNewGS is private, so it is switched on by reflection for the capture and off again in
        // finally.
        ReflectionHelpers.setField(sdk, "bIsNewGS", true);
        try {
            action.run();
            // Polls up to 100 times at 50 ms, about five seconds. If the text never appears, it
            // returns whatever was printed, and the caller's assertion shows it.
            for (int i = 0; i < 100 && !bytes.toString().contains(awaited); i++) {
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            // Restored in finally so a throwing action cannot leave System.out redirected. isLog
            // and bIsNewGS are set back to false rather than to their earlier values.
            System.setOut(out);
            KarmaSDK.isLog = false;
            ReflectionHelpers.setField(sdk, "bIsNewGS", false);
        }
        return bytes.toString();
    }

    /**
     * One object serves four callback interfaces. onFailed(int, String) appears once and answers
     * every interface that declares it, so its entries do not say which call failed.
     */
    private class Recorder implements CheckPayCB, PayCB, FacebookFriendsCB, LoginCB {
        public void onSuccess() {
            calls.add("payServiceOk");
        }

        public void onFailed(int code, String msg) {
            calls.add("failed " + code + " " + msg);
        }

        public void onPaySuccess(String transId) {
            calls.add("paySuccess " + transId);
        }

        public void onPayFail() {
            calls.add("payFail");
        }

        public void onPayCancel() {
            calls.add("payCancel");
        }

        public void onSuccess(List<FacebookFriendsBean> friends) {
            calls.add("friends " + friends.size());
        }

        public void onLoginSuccess(LoginResult result) {
            calls.add("login " + result.getUserId());
        }

        public void onLoginFailed(int code, String msg) {
            calls.add("loginFailed " + code + " " + msg);
        }
    }
}
