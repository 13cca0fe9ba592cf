/*
 * Fills a package-private SdkInfo field by field through chained setters; any field that is never
 * set stays null.
 */
package com.lanrato.riversdk.core.upload.model;

/**
 * Builds an SdkInfo.
 */
public class SdkInfoBuilder {
    /**
     * Each builder has only one SdkInfo: build returns this same object every time, so a setter
     * called after build changes the info already handed out.
     */
    private final SdkInfo info = new SdkInfo();

    public SdkInfoBuilder setCreateUploadUrl(String url) {
        info.createUploadUrl = url;
        return this;
    }

    public SdkInfoBuilder setUploadUrl(String url) {
        info.uploadUrl = url;
        return this;
    }

    /**
     * The resume URL, which the upload reads as SdkInfo.getProgressUrl.
     */
    public SdkInfoBuilder setResumeUploadUrl(String url) {
        info.progressUrl = url;
        return this;
    }

    public SdkInfoBuilder setGameCode(String gameCode) {
        info.gameCode = gameCode;
        return this;
    }

    public SdkInfoBuilder setPtCode(String ptCode) {
        info.ptCode = ptCode;
        return this;
    }

    public SdkInfoBuilder setGameId(String gameId) {
        info.gameId = gameId;
        return this;
    }

    public SdkInfoBuilder setDeviceId(String deviceId) {
        info.deviceId = deviceId;
        return this;
    }

    public SdkInfoBuilder setChannelId(String channelId) {
        info.channelId = channelId;
        return this;
    }

    /**
     * Read back through SdkInfo.getAppId, which returns this package name.
     */
    public SdkInfoBuilder setPackageName(String packageName) {
        info.packageName = packageName;
        return this;
    }

    public SdkInfoBuilder setGpid(String gpid) {
        info.gpid = gpid;
        return this;
    }

    /**
     * No field is checked here: a missing URL or id stays null in the result.
     */
    public SdkInfo build() {
        return info;
    }
}
