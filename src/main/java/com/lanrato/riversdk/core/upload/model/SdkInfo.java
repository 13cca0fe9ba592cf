package com.lanrato.riversdk.core.upload.model;

/**
 * What the log upload sends with each request: the three upload URLs and the game, platform,
 * device and app ids. Built by SdkInfoBuilder.
 */
public class SdkInfo {
    String createUploadUrl;
    String uploadUrl;
    String progressUrl;
    String gameCode;
    String ptCode;
    String gameId;
    String deviceId;
    String channelId;
    String packageName;
    String gpid;

    SdkInfo() {
    }

    public String getCreateUploadUrl() {
        return createUploadUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * Where the parts already on the server are asked for (the resume URL).
     */
    public String getProgressUrl() {
        return progressUrl;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getPtCode() {
        return ptCode;
    }

    public String getGameId() {
        return gameId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The app id the upload config's sign is made with: the app's package name.
     */
    public String getAppId() {
        return packageName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getGpid() {
        return gpid;
    }
}
