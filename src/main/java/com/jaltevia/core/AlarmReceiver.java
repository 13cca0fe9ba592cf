/*
 * Handles the alarm broadcast for a scheduled local push. It reads the push's stored record from
 * default preferences by push id and splits it into seven fields. It then drops the push from
 * LocalNotificationManager and queues it again once for its daily id and once for its single id,
 * each only when that id's stored state equals an expected table value. LocalPushService's polling
 * thread then picks up the re-queued beans and sends them.
 */
package com.jaltevia.core;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.LocalNotifyBean;

public class AlarmReceiver extends BroadcastReceiver {

	private NotificationManager notificationManager = null;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only the action that LocalPushService sets on its alarm intents is handled; any other
		// action is ignored.
		if (action.equals(StringTables.strings[290])) {
			// The value is -1 when the extra is missing, and the preference key is then built with
			// "-1" on the end.
			int pushId = intent.getIntExtra(StringTables.strings[201], -1);
			String localPushInfo = GameUtils.getDefaultPref(context, StringTables.strings[288]+pushId);
			if(localPushInfo.isEmpty()){
				KarmaLog.logMessage("AlarmReceiver-onReceive-", "localPushInfo is null");
				return;
			}
			// The record must split into exactly seven fields. Fields 0, 1, 2, 3 and 6 are read as
			// channel, title, text, daily id and single id; fields 4 and 5 are not read here.
			String[] fields = localPushInfo.split(StringTables.strings[291]);
			if(fields.length != 7){
				KarmaLog.logMessage("AlarmReceiver-onReceive-", "localPushInfo havenot param:"+fields.length);
				return;
			}
			String pushChannelId = fields[0];
			String pushTitle = fields[1];
			String pushText = fields[2];
			String everyDayPushId = fields[3];
			String oncePushId = fields[6];
			
			// The push is removed before anything is added, so each bean queued below is a new
			// entry under the same push id.
			LocalNotificationManager.getInstance().deleteNotification(pushId, context);
				
			// The literal text "null" in the record marks a daily id that is absent.
			if(!"null".equals(everyDayPushId)){
				String everyTimeState = GameUtils.getDefaultPref(context, StringTables.strings[297] + everyDayPushId);
				if (everyTimeState.equals(StringTables.strings[76])) {// 每日有效
					// The alarm time is non-zero. For a bean that counts as immediate,
					// LocalPushService passes true instead of false to sendLocalPush whenever the
					// alarm time is not zero.
					long alarmTime = 1;
					LocalNotifyBean notifyBean = new LocalNotifyBean(pushId, true, alarmTime, pushChannelId, pushTitle, pushText, everyDayPushId, "");
					LocalNotificationManager.getInstance().addNotification(notifyBean);
					KarmaLog.logMessage("AlarmReceiver-onReceive-", "每日推送有效");
				} else {
					KarmaLog.logMessage("AlarmReceiver-onReceive-", "每日推送无效");
				}
			}
			
			// This block is independent of the daily one, so when both ids are present and valid,
			// one alarm queues two beans with the same push id.
			if(!"null".equals(oncePushId)){
				String onceTimeState = GameUtils.getDefaultPref(context, StringTables.strings[314]
						+ oncePushId);
				if (onceTimeState.equals(StringTables.strings[76])) {// 单次有效
					long alarmTime = 1;
					LocalNotifyBean notifyBean = new LocalNotifyBean(pushId, true, alarmTime, pushChannelId, pushTitle, pushText, "", oncePushId);
					LocalNotificationManager.getInstance().addNotification(notifyBean);
					KarmaLog.logMessage("AlarmReceiver-onReceive-", "单次推送有效");
				} else {
					KarmaLog.logMessage("AlarmReceiver-onReceive-", "单次推送无效");
				}				
			}
			
		}
	}
}
