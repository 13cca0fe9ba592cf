package com.jaltevia.bean;

import java.io.Serializable;

/**
 * A local push request sent to LocalPushNewService under "pushinfo": the notify type (channel),
 * the texts, the delay in seconds for a once push or the hour and minute for a daily one, and the
 * game's message id.
 */
public class KarmaPushBean implements Serializable {
    private int notifyType;
    private String notifyTitle;
    private String notifyText;
    private long delaySeconds;
    private int gameMessageId;
    private int hours;
    private int minutes;

    public KarmaPushBean(int notifyType, String notifyTitle, String notifyText, long delaySeconds,
            int gameMessageId, int hours, int minutes) {
        this.notifyType = notifyType;
        this.notifyTitle = notifyTitle;
        this.notifyText = notifyText;
        this.delaySeconds = delaySeconds;
        this.gameMessageId = gameMessageId;
        this.hours = hours;
        this.minutes = minutes;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public String getNotifyText() {
        return notifyText;
    }

    public long getDelaySeconds() {
        return delaySeconds;
    }

    public int getGameMessageId() {
        return gameMessageId;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }
}
