package com.jaltevia.gs.bean;

import com.google.gson.JsonObject;

/**
 * The business attributes of a game-server event (action, item, item attributes, event type and
 * description), written by Gson, so the field names are the keys.
 */
public class GSBusinessAttrBean {
    private String action;
    private String itemId;
    private JsonObject itemAttr;
    private String eventType;
    private String eventDesc;

    public void setAction(String action) {
        this.action = action;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemAttr(JsonObject itemAttr) {
        this.itemAttr = itemAttr;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }
}
