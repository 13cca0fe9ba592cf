package com.jaltevia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.jaltevia.bean.KarmaPushBean;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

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
 * Local notifications through the bound LocalPushNewService: messages 0 (once, after a delay),
 * 1 (daily at a time), 2 (cancel one) and 3 (cancel all), sent to its Messenger.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPushNewServiceTest {
    /** The game's launcher activity, which a tap on the notification opens. */
    public static class GameActivity extends Activity {
    }

    private Application app;
    private Messenger messenger;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // the service keeps the first NotificationManager it sees; each test has a new application
        ReflectionHelpers.setStaticField(LocalPushNewService.class, "notificationManager", null);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);

        Intent intent = new Intent(app, LocalPushNewService.class);
        LocalPushNewService service = Robolectric.setupService(LocalPushNewService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocalPushNewService.class), service.onBind(intent));
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                messenger = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(messenger);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private void send(int what, KarmaPushBean bean) throws Exception {
        Message message = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putSerializable("pushinfo", bean);
        message.setData(data);
        messenger.send(message);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50); // the service takes the schedule time on a thread of its own
    }

    private static KarmaPushBean once(int id, long delaySeconds) {
        return new KarmaPushBean(4, "Title " + id, "Text " + id, delaySeconds, id, 0, 0);
    }

    /** A daily push at 12:00 in a zone where 12:00 comes about two seconds from now. */
    private static KarmaPushBean dailyInTwoSeconds(int id) {
        long target = (System.currentTimeMillis() / 1000 + 2) * 1000;
        int offset = (int) (12 * 3600 * 1000L - target % (24 * 3600 * 1000L));
        TimeZone.setDefault(new SimpleTimeZone(offset, "Noon"));
        return new KarmaPushBean(2, "Daily " + id, "Text " + id, 0, id, 12, 0);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 6000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    @Test
    public void delayedPushIsShownAfterItsDelay() throws Exception {
        send(0, once(7, 1));
        assertNull(notifications.getNotification(7));

        waitFor(() -> notifications.getNotification(7) != null);
        Notification shown = notifications.getNotification(7);
        assertNotNull(shown);
        assertEquals("Title 7", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text 7", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("4", shown.getChannelId());
        assertNotNull(manager.getNotificationChannel("4"));
        assertNotEquals(0, shown.getSmallIcon().getResId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void dailyPushIsShownAtItsTime() throws Exception {
        send(1, dailyInTwoSeconds(8));
        assertNull(notifications.getNotification(8));

        waitFor(() -> notifications.getNotification(8) != null);
        assertEquals("Daily 8", notifications.getNotification(8).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void cancelOneDropsOnlyThatPush() throws Exception {
        send(0, once(1, 1));
        send(0, once(2, 1));
        send(2, once(1, 0));

        waitFor(() -> notifications.getNotification(2) != null);
        Thread.sleep(500);
        assertNotNull(notifications.getNotification(2));
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void cancelAllDropsEveryPushScheduledBefore() throws Exception {
        send(0, once(3, 1));
        send(1, dailyInTwoSeconds(4));
        send(3, null);
        send(0, once(5, 1));

        waitFor(() -> notifications.getNotification(5) != null);
        Thread.sleep(1500);
        assertNotNull(notifications.getNotification(5));
        assertNull(notifications.getNotification(3));
        assertNull(notifications.getNotification(4));
    }
}
