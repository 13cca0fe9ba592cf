/*
 * Receives Firebase Cloud Messaging callbacks and manages topic subscriptions with delayed
 * retries. An incoming message that carries a notification payload is reposted as a local
 * notification, and a new token is written to the default preferences. subscribeToTopic and
 * unsubscribeFromTopic keep their completion listener in a static map keyed by topic. On failure
 * the listener calls retryTopic, which raises a per-topic retry count and posts a delayed message;
 * mHandler then looks the listener up again and repeats the request. A successful attempt removes
 * both the listener and the retry count for that topic.
 */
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

public class FCMPush extends FirebaseMessagingService {
    /**
     * Unit of the retry delay in milliseconds; each wait is this value times a retry count.
     */
    private static final int BASE_DELAY_MILLS = 10000;
    private static final String TAG = "FCM推送-";
    /** The request types: subscribe and unsubscribe, also the handler's message codes. */
    private static final int TAG_SUBSCRIPT = 1;
    private static final int TAG_UNSUBSCRIPT = 2;
    /**
     * msg.what picks the subscribe or unsubscribe map and msg.obj carries the topic, so a retry
     * uses whatever listener is stored for that topic when the message arrives. The no-argument
     * Handler binds to the Looper of the thread that initializes the class.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String tag = (String) msg.obj;
            switch (msg.what) {
                case TAG_SUBSCRIPT:
                    requestTopic(TAG_SUBSCRIPT, tag, subscriptMap.get(tag));
                    return;
                case TAG_UNSUBSCRIPT:
                    requestTopic(TAG_UNSUBSCRIPT, tag, unSubscriptMap.get(tag));
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Pending listeners by topic; an entry stays until its request succeeds.
     */
    private static HashMap<String, OnCompleteListener> subscriptMap = new HashMap<>();
    private static HashMap<String, OnCompleteListener> unSubscriptMap = new HashMap<>();
    /**
     * Retry counts by topic; absent before the first failure and cleared on success.
     */
    private static HashMap<String, Integer> retrySubscriptMap = new HashMap<>();
    private static HashMap<String, Integer> retryUnsubscriptMap = new HashMap<>();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        KarmaLog.logMessage(TAG, "自定义通知准备");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Messages without a notification payload, such as data-only ones, produce no local
        // notification.
        if (notification != null) {
            String text = notification.getBody();
            String title = notification.getTitle();
            KarmaLog.logMessage(TAG, "自定义通知开始");
            // The saved bean and the posted notification share the same title, body and type
            // string, and sendLocalPush gets the id that saveLocalPushId returned.
            LocalNotifyBean bean = new LocalNotifyBean(-1, true, 0L, String.valueOf(4), title, text, "", "");
            int pushId = GameHelp.saveLocalPushId(this, bean);
            GameHelp.sendLocalPush(this, pushId, String.valueOf(4), title, text, false, "");
        }
    }

    @Override
    public void onNewToken(String fcmToken) {
        KarmaLog.logMessage(TAG, "onNewToken:" + fcmToken);
        System.out.println("收到fcmToken:" + fcmToken);
        // The stored entry is one string built from two table strings followed by the token; each
        // new token is written again.
        GameUtils.putDefaultPrefs(this, new String[]{StringTables.strings[295] + StringTables.strings[4] + fcmToken});
    }

    public static void subscribeToTopic(final String topic) {
        OnCompleteListener listener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    KarmaLog.logMessage(TAG, "订阅失败" + topic);
                    // Passes this listener on, though the delayed retry reads the listener back
                    // from subscriptMap instead.
                    retryTopic(TAG_SUBSCRIPT, topic, this);
                    return;
                }
                KarmaLog.logMessage(TAG, "订阅成功" + topic);
                subscriptMap.remove(topic);
                if (retrySubscriptMap.containsKey(topic)) {
                    retrySubscriptMap.remove(topic);
                }
            }
        };
        // A second call for the same topic replaces the stored listener, so pending retries then
        // run with the newer one.
        subscriptMap.put(topic, listener);
        requestTopic(TAG_SUBSCRIPT, topic, listener);
    }

    public static void unsubscribeFromTopic(final String topic) {
        OnCompleteListener<Void> listener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    KarmaLog.logMessage(TAG, "取消订阅失败" + topic);
                    retryTopic(TAG_UNSUBSCRIPT, topic, this);
                    return;
                }
                KarmaLog.logMessage(TAG, "取消订阅成功" + topic);
                unSubscriptMap.remove(topic);
                if (retryUnsubscriptMap.containsKey(topic)) {
                    retryUnsubscriptMap.remove(topic);
                }
            }
        };
        unSubscriptMap.put(topic, listener);
        requestTopic(TAG_UNSUBSCRIPT, topic, listener);
    }

    /**
     * Any type other than TAG_SUBSCRIPT or TAG_UNSUBSCRIPT does nothing.
     */
    private static void requestTopic(int type, String topic, OnCompleteListener listener) {
        if (type == TAG_SUBSCRIPT) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(listener);
        } else if (type == TAG_UNSUBSCRIPT) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(listener);
        }
    }

    // Schedules another attempt; the delay grows with the number of earlier retries
    private static void retryTopic(int type, String topic, OnCompleteListener listener) {
        // Example: the first failure stores count 1 and waits 10000 ms; the second reads 1, stores
        // 2 and waits 10000 ms; the third reads 2, stores 3 and waits 20000 ms. The delay uses the
        // count from before it is raised.
        if (type == TAG_SUBSCRIPT) {
            if (retrySubscriptMap.containsKey(topic)) {
                int retryCount = retrySubscriptMap.get(topic);
                retrySubscriptMap.put(topic, retryCount + 1);
                Message message = new Message();
                message.what = TAG_SUBSCRIPT;
                message.obj = topic;
                mHandler.sendMessageDelayed(message, retryCount * BASE_DELAY_MILLS);
            } else {
                retrySubscriptMap.put(topic, 1);
                Message message = new Message();
                message.what = TAG_SUBSCRIPT;
                message.obj = topic;
                mHandler.sendMessageDelayed(message, BASE_DELAY_MILLS);
            }
        } else if (type == TAG_UNSUBSCRIPT) {
            // Same scheme as subscribing but with its own counts, so failures in one direction do
            // not lengthen the other's delay.
            if (retryUnsubscriptMap.containsKey(topic)) {
                int retryCount = retryUnsubscriptMap.get(topic);
                retryUnsubscriptMap.put(topic, retryCount + 1);
                Message message = new Message();
                message.what = TAG_UNSUBSCRIPT;
                message.obj = topic;
                mHandler.sendMessageDelayed(message, retryCount * BASE_DELAY_MILLS);
                return;
            }
            retryUnsubscriptMap.put(topic, 1);
            Message message = new Message();
            message.what = TAG_UNSUBSCRIPT;
            message.obj = topic;
            mHandler.sendMessageDelayed(message, BASE_DELAY_MILLS);
        }
    }
}
