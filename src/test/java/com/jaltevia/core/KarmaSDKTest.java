/*
 * Checks KarmaSDK calls that read no native table. These cover goMarket's choice between the store
 * app and the web page, the system share chooser, invite code validation, A/B test defaults and
 * fetched values, and the polling LocalPushService. setUp installs a dynamic proxy as the
 * GameImplement; it records each call's method name and second argument in calls, so tests can see
 * which requests reached the game side.
 */
package com.jaltevia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaltevia.bean.LocalNotifyBean;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.InitCB;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The KarmaSDK calls that read no native table: store, system share, invite check, A/B test; and the
 * polling push service.
 */
@RunWith(RobolectricTestRunner.class)
public class KarmaSDKTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // records what reaches the game implementation
        KarmaSDK.getInstance().setGameImplement((GameImplement) Proxy.newProxyInstance(
                GameImplement.class.getClassLoader(), new Class<?>[] {GameImplement.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // The second argument follows a colon only when there are at least two.
                        // For example, checkInviteCode(activity, "AB12cd3") is recorded as
                        // "checkInviteCode:AB12cd3".
                        calls.add(method.getName() + (args != null && args.length > 1 ? ":" + args[1] : ""));
                        return null;
                    }
                }));
    }

    /**
     * Makes the package manager resolve an ACTION_VIEW intent for this uri to a store activity, so
     * the SDK finds an app that can open it.
     */
    private void canOpen(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.store";
        info.activityInfo.name = "StoreActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void goMarketOpensTheStoreAppOrElseItsWebPage() {
        String id = activity.getPackageName();
        // With only the web URL resolvable, goMarket falls back to the Play web page.
        canOpen("https://play.google.com/store/apps/details?id=" + id);
        KarmaSDK.getInstance().goMarket(activity);
        assertEquals("https://play.google.com/store/apps/details?id=" + id,
                shadowOf(activity).getNextStartedActivity().getDataString());

        canOpen("market://details?id=" + id);
        KarmaSDK.getInstance().goMarket(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=" + id, started.getDataString());
    }

    @Test
    public void jumpSystemShareOffersTheTextToShare() {
        KarmaSDK.getInstance().jumpSystemShare(activity, "Join me", "https://game.example/invite");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The SEND intent travels wrapped in a chooser, under EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://game.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void checkInviteInfoRefusesACodeThatIsNotSevenToTenLettersOrDigits() {
        List<String> failures = new ArrayList<>();
        CheckInviteCB cb = new CheckInviteCB() {
            @Override
            public void onSuccess() {
                failures.add("success");
            }

            @Override
            public void onFail(int code, String msg) {
                failures.add(code + " " + msg);
            }
        };
        // "AB12-cd3" has a hyphen and "AB12cd" only six characters, so both fail with 638 and
        // never reach the game implementation.
        KarmaSDK.getInstance().checkInviteInfo(activity, "AB12-cd3", cb);
        KarmaSDK.getInstance().checkInviteInfo(activity, "AB12cd", cb);
        assertEquals(List.of("638 code is invalid", "638 code is invalid"), failures);
        // An empty call list shows the SDK refused both codes itself.
        assertTrue(calls.isEmpty());

        // A seven-character code passes the check and goes to the game implementation's
        // checkInviteCode. The SDK itself calls neither callback, so failures stays at two.
        KarmaSDK.getInstance().checkInviteInfo(activity, "AB12cd3", cb);
        assertEquals(List.of("checkInviteCode:AB12cd3"), calls);
        assertEquals(2, failures.size());
    }

    @Test
    public void abTestReadsDefaultsByTypeAndFetchedValuesAfterTheFetch() {
        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("color", "blue");
        defaults.put("coins", 7L);
        defaults.put("rate", 2.5);
        defaults.put("bonus", true);
        KarmaSDK sdk = KarmaSDK.getInstance();
        // Defaults are read back by their type.
        sdk.setABTestDefaultValues(defaults);
        assertEquals("blue", sdk.getABTestConfigStringValue("color"));
        assertEquals(7L, sdk.getABTestConfigLongValue("coins"));
        assertEquals(2.5, sdk.getABTestConfigDoubleValue("rate"), 0.0);
        assertTrue(sdk.getABTestConfigBooleanValue("bonus"));
        // An unknown key reads as an empty string, not null.
        assertEquals("", sdk.getABTestConfigStringValue("missing"));

        // Publishes the value that the next fetch returns.
        FirebaseRemoteConfig.publishTemplate(Collections.singletonMap("color", "red"));
        List<String> results = new ArrayList<>();
        sdk.setABTestConfig(activity, 0L, new InitCB() {
            @Override
            public void onInitSuccess() {
                results.add("success");
            }

            @Override
            public void onInitFailed() {
                results.add("failed");
            }
        });
        // The callback has already run when setABTestConfig returns, since the list is checked
        // right after it with a zero interval.
        assertEquals(List.of("success"), results);
        assertEquals("red", sdk.getABTestConfigStringValue("color"));
        // "coins" is not in the published values, so it keeps its default after the fetch.
        assertEquals(7L, sdk.getABTestConfigLongValue("coins"));
    }

    @Test
    public void thePollingPushServiceDropsAPushItCannotSendAndStopsWhenDestroyed() throws Exception {
        // this app has no launcher activity for the notification to open, so sending it throws
        LocalNotifyBean push = new LocalNotifyBean(9, true, 0, "4", "Title", "Text", "", "9");
        // The push goes into the shared singleton list before the service starts, so the poller
        // finds it on its first pass.
        LocalNotificationManager.getInstance().getNotifyList().add(push);
        // create starts the polling thread and sets the static isRunning flag.
        ServiceController<LocalPushService> service = Robolectric.buildService(LocalPushService.class).create();
        assertTrue(LocalPushService.isRunning);
        Thread poller = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The poller is found by the name of its nested thread class.
            if (thread.getClass().getName().endsWith("LocalPushService$NotifyThread")) {
                poller = thread;
            }
        }
        // Gives the poller time to take the push and fail to send it.
        Thread.sleep(700);
        // The push that could not be sent is removed from the list, not kept for another try.
        assertFalse(LocalNotificationManager.getInstance().getNotifyList().contains(push));

        // destroy clears isRunning, and the polling thread must end within two seconds.
        service.destroy();
        assertFalse(LocalPushService.isRunning);
        poller.join(2000);
        assertFalse(poller.isAlive());
    }
}
