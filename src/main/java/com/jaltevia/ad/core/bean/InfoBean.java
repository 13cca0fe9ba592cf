package com.jaltevia.ad.core.bean;

/** One ad channel from the ad settings: its short name and the class that implements it. */
public class InfoBean {
    private String adSimpleName;
    private String adClassName;

    public void setAdSimpleName(String adSimpleName) {
        this.adSimpleName = adSimpleName;
    }

    public String getAdClassName() {
        return adClassName;
    }

    public void setAdClassName(String adClassName) {
        this.adClassName = adClassName;
    }
}
