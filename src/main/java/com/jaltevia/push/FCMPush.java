package com.jaltevia.push;

import android.os.Handler;
import android.os.Message;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaltevia.bean.LocalNotifyBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.StringTables;

import java.util.HashMap;

/**
 * Turns incoming notification messages into local notifications, stores the token, and retries
 * topic subscribe and unsubscribe after failures with growing delays.
 */
public class FCMPush extends FirebaseMessagingService {
    private static final int BASE_DELAY_MILLS = 10000;
    private static final String TAG = "FCM推送-";
    /**
     * The handler, normalFunction and retryTopic compare against the literals 1 and 2, not these
     * constants, so changing the constants changes nothing.
     */
    private static final int TAG_SUBSCRIPT = 1;
    private static final int TAG_UNSUBSCRIPT = 2;
    /**
     * Runs delayed retries. what 1 re-subscribes and what 2 re-unsubscribes, using the listener
     * currently stored for that topic.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String tag = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    FCMPush.normalFunction(1, tag, (OnCompleteListener) FCMPush.subscriptMap.get(tag));
                    return;
                case 2:
                    FCMPush.normalFunction(2, tag, (OnCompleteListener) FCMPush.unSubscriptMap.get(tag));
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Keyed by topic. A new call for the same topic replaces the stored listener, and later
     * retries use the new one.
     */
    private static HashMap<String, OnCompleteListener> subscriptMap = new HashMap<>();
    private static HashMap<String, OnCompleteListener> unSubscriptMap = new HashMap<>();
    private static HashMap<String, Integer> retrySubscriptMap = new HashMap<>();
    private static HashMap<String, Integer> retryUnsubscriptMap = new HashMap<>();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        KarmaLog.logMessage((Object) TAG, (Object) "自定义通知准备");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Messages without a notification payload are ignored. Only the title and body are used.
        if (notification != null) {
            String text = notification.getBody();
            String title = notification.getTitle();
            KarmaLog.logMessage((Object) TAG, (Object) "自定义通知开始");
            LocalNotifyBean bean = new LocalNotifyBean(-1, true, 0L, String.valueOf(4), title, text, "", "");
            int pushId = GameHelp.saveLocalPushId(this, bean);
            GameHelp.sendLocalPush(this, pushId, String.valueOf(4), title, text, false, "");
        }
    }

    @Override
    public void onNewToken(String fcmToken) {
        KarmaLog.logMessage((Object) TAG, (Object) ("onNewToken:" + fcmToken));
        System.out.println("收到fcmToken:" + fcmToken);
        GameUtils.putDefaultPrefs(this, new String[]{StringTables.strings[295] + StringTables.strings[4] + fcmToken});
    }

    public static void subscribeToTopic(final String topic) {
        OnCompleteListener listener = new OnCompleteListener<Void>() {
            @Override // com.google.android.gms.tasks.OnCompleteListener
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    KarmaLog.logMessage((Object) FCMPush.TAG, (Object) ("订阅失败" + topic));
                    // Passes this same listener so the retry reports back here. Each failure
                    // schedules another attempt, so retrying goes on until one succeeds.
                    FCMPush.retryTopic(1, topic, this);
                    return;
                }
                KarmaLog.logMessage((Object) FCMPush.TAG, (Object) ("订阅成功" + topic));
                // Success clears the listener and the retry count, so a later failure for this
                // topic starts again from the first delay.
                FCMPush.subscriptMap.remove(topic);
                if (FCMPush.retrySubscriptMap.containsKey(topic)) {
                    FCMPush.retrySubscriptMap.remove(topic);
                }
            }
        };
        subscriptMap.put(topic, listener);
        normalFunction(1, topic, listener);
    }

    public static void unsubscribeFromTopic(final String topic) {
        OnCompleteListener<Void> listener = new OnCompleteListener<Void>() {
            @Override // com.google.android.gms.tasks.OnCompleteListener
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    KarmaLog.logMessage((Object) FCMPush.TAG, (Object) ("取消订阅失败" + topic));
                    FCMPush.retryTopic(2, topic, this);
                    return;
                }
                KarmaLog.logMessage((Object) FCMPush.TAG, (Object) ("取消订阅成功" + topic));
                FCMPush.unSubscriptMap.remove(topic);
                if (FCMPush.retryUnsubscriptMap.containsKey(topic)) {
                    FCMPush.retryUnsubscriptMap.remove(topic);
                }
            }
        };
        unSubscriptMap.put(topic, listener);
        normalFunction(2, topic, listener);
    }

    /**
     * Any type other than 1 or 2 does nothing.
     */
    private static void normalFunction(int type, String topic, OnCompleteListener listener) {
        if (type == 1) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(listener);
        } else if (type == 2) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(listener);
        }
    }

    // Schedules another attempt; the delay grows with the number of earlier retries
    private static void retryTopic(int type, String topic, OnCompleteListener listener) {
        // Example with BASE_DELAY_MILLS 10000: the first failure stores count 1 and waits 10 s.
        // The second reads 1, stores 2 and waits 10 s. The third waits 20 s and the fourth 30 s.
        if (type == 1) {
            if (retrySubscriptMap.containsKey(topic)) {
                int retryCount = retrySubscriptMap.get(topic).intValue();
                retrySubscriptMap.put(topic, Integer.valueOf(retryCount + 1));
                Message message = new Message();
                message.what = 1;
                message.obj = topic;
                mHandler.sendMessageDelayed(message, (long) (retryCount * BASE_DELAY_MILLS));
            } else {
                retrySubscriptMap.put(topic, 1);
                Message message2 = new Message();
                message2.what = 1;
                message2.obj = topic;
                mHandler.sendMessageDelayed(message2, 10000);
            }
        } else if (type == 2) {
            if (retryUnsubscriptMap.containsKey(topic)) {
                int retryCount2 = retryUnsubscriptMap.get(topic).intValue();
                retryUnsubscriptMap.put(topic, Integer.valueOf(retryCount2 + 1));
                Message message3 = new Message();
                message3.what = 2;
                message3.obj = topic;
                mHandler.sendMessageDelayed(message3, (long) (retryCount2 * BASE_DELAY_MILLS));
                return;
            }
            retryUnsubscriptMap.put(topic, 1);
            Message message4 = new Message();
            message4.what = 2;
            message4.obj = topic;
            mHandler.sendMessageDelayed(message4, 10000);
        }
    }
}
