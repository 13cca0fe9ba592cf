package com.jaltevia.ad.core.bean;

/** An attribution event handed to every ad channel: its name and a tag (e.g. the level reached). */
public class EventBean {
    private final String eventName;
    private final String tag;

    public EventBean(String eventName, String tag) {
        this.eventName = eventName;
        this.tag = tag;
    }

    public String getEventName() {
        return eventName;
    }

    public String getTag() {
        return tag;
    }
}
