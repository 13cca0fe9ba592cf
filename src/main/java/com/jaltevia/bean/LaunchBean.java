package com.jaltevia.bean;

/** The launch id of this install, set once at start from the stored value or a new lookup. */
public class LaunchBean {
    private volatile String launchId = "";
    private volatile boolean launchFinish = false;

    public String getLaunchId() {
        return launchId;
    }

    public void setLaunchId(String launchId) {
        this.launchId = launchId;
    }

    public boolean getIsLaunchFinish() {
        return launchFinish;
    }

    public void setLaunchFinish(boolean launchFinish) {
        this.launchFinish = launchFinish;
    }
}
