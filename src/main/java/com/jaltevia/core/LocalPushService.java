/*
 * Background service that polls LocalNotificationManager every 500 ms on its own thread and
 * handles each queued push. Immediate pushes are sent through GameHelp.sendLocalPush, and delayed
 * ones get an exact wall-clock alarm that later fires AlarmReceiver. The static isRunning flag is
 * true from onCreate until onDestroy, which also stops the thread through a volatile flag. Alarm
 * request codes come from the database index of the game push id, so the same game push id maps to
 * the same pending alarm.
 */
package com.jaltevia.core;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.List;

import com.jaltevia.bean.LocalNotifyBean;

/** 推送服务 */
public class LocalPushService extends Service {

	private String logTag = "LocaPushService-";

	@Override
	public IBinder onBind(Intent intent) {
		KarmaLog.logMessage(logTag, "onBind call");
		// Binding is not supported, so the service can only be started.
		return null;
	}
	

	@Override
	public boolean onUnbind(Intent intent) {
		KarmaLog.logMessage(logTag, "onUnBind call");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		KarmaLog.logMessage(logTag, "onDestroy call");
		// The thread sees the flag at its next check, up to about 500 ms later.
		notifyThread.stopped = true;
		isRunning = false;
		super.onDestroy();
	}

	public static boolean isRunning = false;
	public static AlarmReceiver alarmReceiver = null;
	private NotifyThread notifyThread;

	@Override
	public void onCreate() {
		KarmaLog.logMessage(logTag, "onCreate call");					
		super.onCreate();
		isRunning = true;
		notifyThread = new NotifyThread();
		notifyThread.start();
	}

	/** 通知任务 */
	private class NotifyThread extends Thread {

		/**
		 * Volatile, so a write from onDestroy on the main thread is seen by the polling loop.
		 */
		private volatile boolean stopped = false;

		public NotifyThread() {

		}

		@Override
		public void run() {
			KarmaLog.logMessage(logTag, "NotifyThread run..."+Thread.currentThread().getId());
			while (!stopped) {
				pushDueNotifications();
				try {
					// An interrupt is only logged and the loop goes on; only the stopped flag ends
					// it.
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			KarmaLog.logMessage(logTag, "NotifyThread stop...");
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		public void pushDueNotifications() {
			try {
				List<LocalNotifyBean> dueNotifications = LocalNotificationManager
						.getInstance().getNotifyList();
				for (LocalNotifyBean notify : dueNotifications) {
					// Taken off the list first, so a push whose sending throws is not tried again
					// every 500 ms.
					LocalNotificationManager.getInstance().removeNotification(
							notify);
					if (notify.isJustNowPush()) {// 立刻推送
						// An alarm time of 0 sends with the flag false, and any other value sends
						// with true.
						if (notify.getAlarmTimeSeconds() == 0) {
							GameHelp.sendLocalPush(LocalPushService.this,
									notify.getPushId(),
									notify.getPushChannelId(),
									notify.getPushTitle(),
									notify.getPushText(), false,
									notify.getEveryDayPushId());
						} else {
							GameHelp.sendLocalPush(LocalPushService.this,
									notify.getPushId(),
									notify.getPushChannelId(),
									notify.getPushTitle(),
									notify.getPushText(), true,
									notify.getEveryDayPushId());
						}
					} else {// 过一段时间推送
						AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						Intent alarmIntent = new Intent(LocalPushService.this, AlarmReceiver.class);
						// The action and the push id extra are what AlarmReceiver checks and then
						// uses to look up the stored record.
						alarmIntent.setAction(StringTables.strings[290]);
						alarmIntent.putExtra(StringTables.strings[201], notify.getPushId());
						String gamePushId = "";
						String everyDayId = notify.getEveryDayPushId();
						// An empty value or the text "null" counts as absent. The single id is
						// checked second, so it wins when both ids are set.
						if(!TextUtils.isEmpty(everyDayId) && !everyDayId.equals("null")){
							gamePushId = everyDayId;							
						}
						String onceId = notify.getOncePushId();
						if(!TextUtils.isEmpty(onceId) && !onceId.equals("null")){
							gamePushId = onceId;
						}
						KarmaLog.logMessage(logTag, "添加闹钟-"+notify.getAlarmTimeSeconds()+",onceId:"+notify.getOncePushId()+",everyDayId:"+notify.getEveryDayPushId()+",gameID:"+gamePushId);
						// With no game push id, or no SDK context, no alarm is set; the bean is
						// already off the list, so the push is dropped.
						if(!TextUtils.isEmpty(gamePushId)){
							Context ctx = KarmaSDK.getInstance().getContext();
							if(ctx != null){
								int requestCode = KarmaSDK.getInstance().getDatabase(ctx).parseGamePushIndex(gamePushId, true);
								KarmaLog.logMessage(logTag, "添加闹钟索引："+requestCode);
								// The same game push id gives the same request code, and
								// FLAG_UPDATE_CURRENT then reuses the pending intent with the new
								// extras, replacing the earlier alarm. FLAG_IMMUTABLE is required
								// on Android 12 and later.
								PendingIntent alarmSender = PendingIntent.getBroadcast(LocalPushService.this, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
								// setExact exists from API 19. The alarm time is passed to
								// RTC_WAKEUP, which reads it as wall-clock milliseconds.
								if (Build.VERSION.SDK_INT >= 19) {
									alarmManager.setExact(AlarmManager.RTC_WAKEUP, notify.getAlarmTimeSeconds(), alarmSender);
								}else{
									alarmManager.set(AlarmManager.RTC_WAKEUP, notify.getAlarmTimeSeconds(), alarmSender);
								}									
							}
						}						
					}
				}
			} catch (Exception e) {
				// An exception ends the current pass; beans the loop had not reached stay queued
				// for the next poll.
				KarmaLog.logException(e.toString());
			}
		}
	}
}
