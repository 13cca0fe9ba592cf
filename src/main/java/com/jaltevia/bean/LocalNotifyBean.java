package com.jaltevia.bean;

/**
 * One local notification: its stored id, whether it is sent at once, the alarm time, the channel,
 * the texts, and the game's daily or once push id (one of the two is ""). Daily pushes also keep
 * their hour and minute.
 */
public class LocalNotifyBean {
    private int pushId;
    private boolean justNowPush;
    private long alarmTimeSeconds;
    private String pushChannelId;
    private String pushTitle;
    private String pushText;
    private String everyDayPushId;
    private String oncePushId;
    private int hours;
    private int minutes;

    public LocalNotifyBean(int pushId, boolean justNowPush, long alarmTimeSeconds, String pushChannelId,
            String pushTitle, String pushText, String everyDayPushId, String oncePushId) {
        this.pushId = pushId;
        this.justNowPush = justNowPush;
        this.alarmTimeSeconds = alarmTimeSeconds;
        this.pushChannelId = pushChannelId;
        this.pushTitle = pushTitle;
        this.pushText = pushText;
        this.everyDayPushId = everyDayPushId;
        this.oncePushId = oncePushId;
    }

    public int getPushId() {
        return pushId;
    }

    public boolean isJustNowPush() {
        return justNowPush;
    }

    public long getAlarmTimeSeconds() {
        return alarmTimeSeconds;
    }

    public String getPushChannelId() {
        return pushChannelId;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushText() {
        return pushText;
    }

    public String getEveryDayPushId() {
        return everyDayPushId;
    }

    public String getOncePushId() {
        return oncePushId;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
