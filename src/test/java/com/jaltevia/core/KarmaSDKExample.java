package com.jaltevia.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.ShareCB;
import com.jaltevia.faq.CsManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The game SDK as a game calls it, for the jobs that run without the native library's tables: local
 * pushes (once, daily, cancel), the FAQ screen, sharing a link, the system share, the store page and
 * the A/B test values, printing what comes back. The jobs that read the tables (account, pay, ads,
 * reports) are not in it. Not in the default test suite (its name matches no surefire pattern); run
 * it with {@code mvn -B test -Dtest=KarmaSDKExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class KarmaSDKExample {
    /** The game's launcher activity, which a tap on a notification opens. */
    public static class GameActivity extends Activity {
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the device does for the game: its launcher entry, a store app, and the push service
        // that the SDK's binding starts
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "StoreActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())), store);
        LocalPushNewService pushService = Robolectric.setupService(LocalPushNewService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalPushNewService.class),
                pushService.onBind(new Intent(app, LocalPushNewService.class)));

        // what GameApplication does: it reads the settings, SDKDelegate.initSdk installs the class
        // the table names, and KarmaSDK.initApplication sets up the rest
        GameHelp.loadProperties(app);
        KarmaSDK sdk = KarmaSDK.getInstance();
        KarmaGameSdk game = new KarmaGameSdk();
        sdk.setGameImplement(game);
        game.initApplication(app);
        sdk.initApplication(app, app);
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // local pushes; the login answer turns on this switch (AndNewPush)
        sdk.setbYLocalPush(true);
        sdk.localPush(app, 4, "Energy full", "Your energy is full", 1, "7");
        sdk.localPush(app, 4, "Cancelled", "Not shown", 1, "9");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        sdk.cancelLocalPushOnce(app, "9");
        // a zone where 12:00 comes in two seconds, so the daily push shows during this run
        TimeZone zone = TimeZone.getDefault();
        long soon = (System.currentTimeMillis() / 1000 + 2) * 1000;
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600 * 1000L - soon % (24 * 3600 * 1000L)), "Noon"));
        sdk.startLocalPushEveryDay(app, 12, 0, 2, "Daily reward", "Come and collect it", "8");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(3500);
        TimeZone.setDefault(zone);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : new int[] {7, 8, 9}) {
            Notification n = shadowOf(manager).getNotification(id);
            System.out.println("push " + id + ": " + (n == null ? "none"
                    : n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT)
                    + " (channel " + n.getChannelId() + ")"));
        }

        // the FAQ screen; the login answer opens customer service
        CsManager.getInstance().setOpen(true);
        sdk.showCSAllFaqs(activity, null);
        Intent faq = shadowOf(activity).getNextStartedActivity();
        System.out.println("FAQ: " + faq.getComponent().getShortClassName() + " on " + faq.getStringExtra("webviewUrl"));

        // a link shared through Facebook; the game hands the dialog's answer on through onActivityResult
        sdk.shareURL(activity, 0, "https://game.example/invite?code=AB12cd3", new ShareCB() {
            public void onSuccess() {
                System.out.println("share: success");
            }

            public void onFail(int code, String msg) {
                System.out.println("share: failed " + code + " " + msg);
            }

            public void onCancel() {
                System.out.println("share: cancelled");
            }
        });
        IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("share dialog: " + share.intent.getStringExtra(Intent.EXTRA_TEXT));
        sdk.onActivityResult(activity, share.requestCode, Activity.RESULT_OK, null);

        sdk.jumpSystemShare(activity, "Join me", "https://game.example/invite");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("system share: " + send.getStringExtra(Intent.EXTRA_SUBJECT) + " / "
                + send.getStringExtra(Intent.EXTRA_TEXT));

        sdk.goMarket(activity);
        System.out.println("store: " + shadowOf(activity).getNextStartedActivity().getDataString());

        // A/B test: the game's defaults, then the values the console publishes once fetched
        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("shop_color", "blue");
        defaults.put("start_coins", 100L);
        sdk.setABTestDefaultValues(defaults);
        FirebaseRemoteConfig.publishTemplate(Collections.singletonMap("shop_color", "red"));
        sdk.setABTestConfig(activity, 0L, new InitCB() {
            public void onInitSuccess() {
                System.out.println("A/B test fetched");
            }

            public void onInitFailed() {
                System.out.println("A/B test fetch failed");
            }
        });
        System.out.println("A/B test: shop_color=" + sdk.getABTestConfigStringValue("shop_color")
                + ", start_coins=" + sdk.getABTestConfigLongValue("start_coins"));
    }
}
