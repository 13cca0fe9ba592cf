/*
 * Schedules local notifications. A push is either sent at once through GameHelp or registered with
 * AlarmManager as an exact wakeup alarm aimed at AlarmReceiver, using a request code from a
 * database index of the game push id. Times of scheduled pushes are kept in one preference string
 * of id_time pairs, which checkExpiredNotifications reads to drop past alarms and re-register
 * future ones. Each push's details are stored under a per-id preference as seven separated fields,
 * parsed by updateAlarmNotification and cancelAlarm. The two synchronized methods and the two
 * synchronized blocks share this instance's lock.
 */
package com.jaltevia.core;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.jaltevia.bean.LocalNotifyBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalNotificationManager {
    private static LocalNotificationManager instance = new LocalNotificationManager();
    String logTag = "LocalNotificationManager-";

    public static LocalNotificationManager getInstance() {
        return instance;
    }

    /**
     * Shared through the static field. Being copy-on-write, it lets removeNotification remove
     * while iterating without a ConcurrentModificationException.
     */
    private static CopyOnWriteArrayList<LocalNotifyBean> localNotifications = new CopyOnWriteArrayList<LocalNotifyBean>();

    public CopyOnWriteArrayList<LocalNotifyBean> getNotifyList() {
        return localNotifications;
    }

    /**
     * The alarm work runs later on TaskExecutor, but the time is saved at once on the calling
     * thread. Immediate pushes are not saved, so checkExpiredNotifications never revisits them.
     */
    public synchronized void addNotification(LocalNotifyBean bean) {
        KarmaLog.logMessage(logTag, "添加通知：" + bean.getPushId());
        TaskExecutor.execute(new AlarmTask(bean));
        // 记录闹钟时间点
        if (!bean.isJustNowPush()) {
            saveNotifyTime(bean.getPushId(), bean.getAlarmTimeSeconds(), KarmaSDK.getInstance().getContext());
        }
    }

    public void removeNotification(LocalNotifyBean bean) {
        KarmaLog.logMessage(logTag, "删除通知：" + bean.getPushId());
        // Removes at most one bean, the first whose push id matches.
        for (LocalNotifyBean lnb : localNotifications) {
            if (lnb.getPushId() == bean.getPushId()) {
                localNotifications.remove(lnb);
                break;
            }
        }
    }

    /**
     * An empty pushEveryDay means a one-off push, otherwise a daily one; in both, a time of 0
     * sends at once. Immediate beans built here carry time 0, so AlarmTask takes its first
     * immediate branch for them.
     */
    public void scheduleNotification(Context context, int pushId, String pushChannelId, String pushTitle, String pushText, long alarmTimeSeconds, String pushEveryDay, String pushOnce) {
        if (TextUtils.isEmpty(pushEveryDay)) {  // 单次提醒
            if (alarmTimeSeconds == 0) {    // 实时提醒
                KarmaLog.logMessage(logTag, "开始添加通知--单次实时推送");
                addNotification(new LocalNotifyBean(pushId, true, 0, pushChannelId, pushTitle, pushText, pushEveryDay, pushOnce));
            } else { // 定时提醒
                // Relative seconds become absolute epoch milliseconds: at 1,000,000 ms with 30
                // seconds this gives 1,030,000.
                long alarmTime = GameHelp.getCurrentTimeMillisLong()+alarmTimeSeconds*1000;
                KarmaLog.logMessage(logTag, "开始添加通知--单次定时推送" + (alarmTime));
                addNotification(new LocalNotifyBean(pushId, false, alarmTime, pushChannelId, pushTitle, pushText, pushEveryDay, pushOnce));
            }
        } else {    // 每日提醒
            if (alarmTimeSeconds == 0) {    //立即推送
                KarmaLog.logMessage(logTag, "开始添加通知--每日实时推送");
                addNotification(new LocalNotifyBean(pushId, true, 0, pushChannelId, pushTitle, pushText, pushEveryDay, pushOnce));
            } else {    // 定时推送
                KarmaLog.logMessage(logTag, "开始添加通知--每日定时推送");
                // Unlike the one-off case, the value passes through unconverted, and AlarmTask
                // uses it directly as the RTC trigger time in epoch milliseconds.
                addNotification(new LocalNotifyBean(pushId, false, alarmTimeSeconds, pushChannelId, pushTitle, pushText, pushEveryDay, pushOnce));
            }
        }
    }

    /**
     * Does the platform work for one bean off the caller's thread. A null SDK context skips the
     * bean, and any exception is only logged.
     */
    class AlarmTask implements Runnable {
        LocalNotifyBean bean;

        public AlarmTask(LocalNotifyBean bean) {
            this.bean = bean;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void run() {
            try {
                Context context = KarmaSDK.getInstance().getContext();
                if (context != null) {
                    if (bean.isJustNowPush()) {  // 实时通知
                        if (bean.getAlarmTimeSeconds() == 0) {  // 每日或单次（所有）
                            GameHelp.sendLocalPush(context, bean.getPushId(), bean.getPushChannelId(), bean.getPushTitle(), bean.getPushText(), false, bean.getEveryDayPushId());
                        } else {    // 定时点实时通知
                            GameHelp.sendLocalPush(context, bean.getPushId(), bean.getPushChannelId(), bean.getPushTitle(), bean.getPushText(), true, bean.getEveryDayPushId());
                        }
                    } else {    // 定时通知
                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        Intent intent = new Intent(context, AlarmReceiver.class);
                        intent.setAction(StringTables.strings[290]);
                        intent.putExtra(StringTables.strings[201], bean.getPushId());
                        int requestCode = 0;
                        String gamePushId = "";
                        // A literal null string counts as empty. When both ids are set the once id
                        // wins, matching the precedence cancelAlarm uses.
                        if (!(TextUtils.isEmpty(bean.getEveryDayPushId()) || bean.getEveryDayPushId().equals("null")))
                            gamePushId = bean.getEveryDayPushId();
                        if (!(TextUtils.isEmpty(bean.getOncePushId()) || bean.getOncePushId().equals("null")))
                            gamePushId = bean.getOncePushId();
                        KarmaLog.logMessage(logTag, "添加闹钟-" + bean.getAlarmTimeSeconds()+",onceId:"+bean.getOncePushId()+",everyDayId:"+bean.getEveryDayPushId()+",gameID:"+gamePushId);
                        if(TextUtils.isEmpty(gamePushId)) return;
                        // A PendingIntent is matched on request code, action and target component,
                        // not on extras, so cancelAlarm must derive this same request code to find
                        // the alarm. Without a game push id nothing is registered.
                        requestCode= KarmaSDK.getInstance().getDatabase(context).parseGamePushIndex(gamePushId,true);
                        KarmaLog.logMessage(logTag, "添加闹钟索引：" + requestCode);
                        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, and
                        // AlarmManager replaces an alarm set with the same PendingIntent, so
                        // rescheduling an id keeps one alarm.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // 向闹钟管理器注册一个定时闹钟，到时间时由pendingIntent来激发广播接收器
                        if (Build.VERSION.SDK_INT >= 19)
                            am.setExact(AlarmManager.RTC_WAKEUP, bean.getAlarmTimeSeconds(), pendingIntent);
                        else
                            am.set(AlarmManager.RTC_WAKEUP, bean.getAlarmTimeSeconds(), pendingIntent);
                    }
                }
            } catch (Exception e) {
                KarmaLog.logException(e.toString());
            }
        }

    }

    /**
     * 更新闹钟事件
     */
    public synchronized void updateAlarmNotification(int pushNotId, long time, Context context) {
        // Rebuilds a timed bean from the stored per-push fields: 0 to 2 give channel, title and
        // text, 3 the every-day id and 6 the once id; 4 and 5 are ignored.
        String localPushInfo = GameUtils.getDefaultPref(context, StringTables.strings[288] + pushNotId);
        if (localPushInfo.isEmpty()) {
            KarmaLog.logMessage("LocalNotificationManager-UpdateAlarmNotification-", "localPushInfo is null");
            return;
        }
        KarmaLog.logMessage("LocalNotificationManager-UpdateAlarmNotification-localPushInfo:",localPushInfo);
        // String.split drops trailing empty fields, so a record whose last field is empty yields
        // fewer than seven and is skipped.
        String[] fields = localPushInfo.split(StringTables.strings[291]);
        if (fields.length !=7) {
            KarmaLog.logMessage("LocalNotificationManager-UpdateAlarmNotification-", "localPushInfo havenot seven param:" + fields.length);
            return;
        }
        String channelid = fields[0];
        String pushTitle = fields[1];
        String pushText = fields[2];
        String everyDayId = fields[3];
        String onceId = fields[6];
        KarmaLog.logMessage("LocalNotificationManager-UpdateAlarmNotification-", "fuck everyDayId:" + everyDayId+",onceId:"+onceId);
        // addNotification also saves this time again.
        this.addNotification(new LocalNotifyBean(pushNotId, false, time, channelid, pushTitle, pushText, everyDayId, onceId));
    }

    public void cancelNotificationById(int pushId, Context context, boolean needClearData) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(StringTables.strings[290]);
        intent.putExtra(StringTables.strings[201], pushId);
        // Matches only a PendingIntent with request code 0; alarms registered with a
        // database-index request code are cancelled by cancelAlarm through deleteNotification.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        am.cancel(sender);

        // cancelAlarm, inside deleteNotification, reads the stored info, so it is cleared after.
        deleteNotification(pushId, context);
        // checkExpiredNotifications passes false, so the per-push details survive for
        // re-registration.
        if (needClearData) {
            GameUtils.removeDefaultPref(context, StringTables.strings[288] + pushId);
        }
    }


    /**
     * 检查是否是过期闹钟，如果是，则删除闹钟
     */
    public void checkExpiredNotifications(Context context) {
        Map<Integer, String> notifyTimes = getNotifyTimeMap(context);
        Iterator iter = notifyTimes.entrySet().iterator();
        long nowMillis = GameHelp.getCurrentTimeMillisLong();
        ArrayList<Integer> needDeleteKey = new ArrayList<>();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Integer key = (Integer) entry.getKey();
            String val = (String) entry.getValue();
            // A non-numeric stored time throws NumberFormatException, which this method does not
            // catch.
            long notifyTime = Long.parseLong(val);
            // Cancelling also deletes this id's time from storage; future ones are re-added below,
            // which saves their time again.
            cancelNotificationById(key, context, false);
            // Times more than one second past count as expired: at 10,000 ms, a time of 8,500 is
            // dropped, while 9,500 is re-registered.
            if (nowMillis - notifyTime > 1000) {    // 时间已过
                needDeleteKey.add(key);
            } else {    // 未到时间
                updateAlarmNotification(key, notifyTime, context);
            }
        }
        KarmaLog.logMessage(logTag, "当前时间 is " + nowMillis);
        // 删除保存过期闹钟数据
        if (needDeleteKey.size() > 0) {
            for (int i = 0; i < needDeleteKey.size(); i++) {
                notifyTimes.remove(needDeleteKey.get(i));
                KarmaLog.logMessage(logTag, "过期key is " + needDeleteKey.get(i));
            }
            // 重新保存本地Data
            saveNotifyTimeMap(notifyTimes, context);
        }
    }

    public void saveNotifyTime(int pushId, long alarmTimeSeconds, Context context) {
        Map<Integer, String> notifyTimes = getNotifyTimeMap(context);
        // Replaces any earlier time for the same id; the whole string is read, changed and written
        // back.
        notifyTimes.put(pushId, alarmTimeSeconds + "");
        saveNotifyTimeMap(notifyTimes, context);
    }

    public void deleteNotification(int pushId, Context context) {
        Map<Integer, String> notifyTimes = getNotifyTimeMap(context);
        if (notifyTimes.containsKey(pushId)) {
            notifyTimes.remove(pushId);
        }
        // Rewrites storage even when the id was absent.
        saveNotifyTimeMap(notifyTimes, context);
        cancelAlarm(context, pushId);
    }

    public void cancelAlarm(Context context, int pushId) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(StringTables.strings[290]);
        intent.putExtra(StringTables.strings[201], pushId);
        String localPushInfo = GameUtils.getDefaultPref(context, StringTables.strings[288] + pushId);
        if (localPushInfo.isEmpty()) {
            KarmaLog.logMessage("cancelAlarm-", "localPushInfo is null");
            return;
        }
        String[] fields = localPushInfo.split(StringTables.strings[291]);
        if (fields.length != 7) {
            KarmaLog.logMessage("cancelAlarm-", "localPushInfo havenot param:" + fields.length);
            return;
        }
        String everyDayId = fields[3];
        String onceId = fields[6];
        if (TextUtils.isEmpty(everyDayId) || everyDayId.equals("null")) everyDayId = "";
        // The once id falls back to the every-day id, giving the same game push id, and so the
        // same request code, as at registration.
        if (TextUtils.isEmpty(onceId) || onceId.equals("null")) onceId = everyDayId; //优先取单次推送id做为闹钟唯一标示
        if(TextUtils.isEmpty(onceId)) return;
        int requestCode= KarmaSDK.getInstance().getDatabase(context).parseGamePushIndex(onceId,false);
        KarmaLog.logMessage("cancelAlarm ", requestCode + " success");
        // FLAG_UPDATE_CURRENT creates the PendingIntent if none exists, and cancel removes any
        // alarm matching it.
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(sender);
    }

    /**
     * 获取提醒时间点本地保存数据
     */
    public Map<Integer, String> getNotifyTimeMap(Context context) {
        synchronized (this) {
            Map<Integer, String> notifyTimes = new HashMap<Integer, String>();
            String storedData = GameUtils.getDefaultPref(context, StringTables.strings[292]);
            if (!storedData.isEmpty()) {
                String[] storedArray = storedData.split(",");
                for (int i = 0; i < storedArray.length; ++i) {
                    String[] keyData = storedArray[i].split("_");
                    if (keyData.length == 2) {
                        int key = Integer.parseInt(keyData[0]);
                        String val = keyData[1];
                        notifyTimes.put(key, val);
                    }
                }
            }
            KarmaLog.logMessage(logTag, "getLocalNofyTimeData-本地个数：" + notifyTimes.size());
            return notifyTimes;
        }
    }

    /**
     * 保存提醒时间点数据到本地
     */
    public void saveNotifyTimeMap(Map<Integer, String> notifyTimes, Context context) {
        synchronized (this) {
            KarmaLog.logMessage(logTag, "resaveLocalNofyTimeData-本地个数：" + notifyTimes.size());
            Iterator iter = notifyTimes.entrySet().iterator();
            StringBuilder sb = new StringBuilder();
            int index = 0;
            while (iter.hasNext()) {
                HashMap.Entry entry = (HashMap.Entry) iter.next();
                Integer key = (Integer) entry.getKey();
                String val = (String) entry.getValue();
                // HashMap order decides the written order; only the first pair has no leading
                // comma.
                if (index > 0) {
                    sb.append(String.format(",%d_%s", key, val));
                } else {
                    sb.append(String.format("%d_%s", key, val));
                }
                index++;
            }
            // An empty map is written too, as "", so the deleted times do not come back.
            GameUtils.putDefaultPrefs(context, new String[]{StringTables.strings[292] + StringTables.strings[4] + sb.toString()});
        }
    }

}
