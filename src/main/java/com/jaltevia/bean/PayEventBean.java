/*
 * Records one pay step as a set of text values keyed by a pay id; the values are filled through
 * setters and then turned into JSON.
 */
package com.jaltevia.bean;

/**
 * One step of the pay funnel, sent as JSON (Gson), so the field names are the event's keys.
 * Every value is text.
 */
public class PayEventBean {
    private String payId;
    private String payStatus;
    private String failCode;
    private String failReason;
    private String platformTransid;
    private String thirdTransid;
    private String step;
    private String productSn;
    private String iap;
    /**
     * Counts such as retryTimes are text too, e.g. "2", so Gson writes them as JSON strings rather
     * than numbers.
     */
    private String retryTimes;
    private String transTime;

    /**
     * The pay id is fixed at construction and is the only readable field; every other field is
     * write-only and stays null until its setter runs.
     */
    public PayEventBean(String payId) {
        this.payId = payId;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setFailCode(String failCode) {
        this.failCode = failCode;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setPlatformTransid(String platformTransid) {
        this.platformTransid = platformTransid;
    }

    public void setThirdTransid(String thirdTransid) {
        this.thirdTransid = thirdTransid;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setProductSn(String productSn) {
        this.productSn = productSn;
    }

    public void setIap(String iap) {
        this.iap = iap;
    }

    public void setRetryTimes(String retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }
}
