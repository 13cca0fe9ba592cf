/*
 * Carries an account's identity, token, channel and signature values, plus its Google and Facebook
 * nicknames and binding flags, to the login and switch callbacks. Each setter stores its value as
 * given and each getter returns it; nothing is derived here.
 */
package com.jaltevia.bean;

/** The account a login or switch hands to the game, with its bindings to Google and Facebook. */
public class LoginResult {
    /**
     * The string fields start null and stay null until set, so a callback must allow for null in
     * any value that was not filled.
     */
    private String userId;
    private String token;
    private String channelId;
    private String channelAction;
    private String extInfo;
    private String ptUserId;
    private String timestamp;
    /**
     * timestamp and sign are opaque text here; the bean neither produces nor checks the signature.
     */
    private String sign;
    private String googleNickName;
    private String facebookNickName;
    /**
     * Both binding flags start false, which reads as not bound unless whoever builds the result
     * sets them true.
     */
    private boolean hasBindGoogle;
    private boolean hasBindFacebook;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelAction() {
        return channelAction;
    }

    public void setChannelAction(String channelAction) {
        this.channelAction = channelAction;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getPtUserId() {
        return ptUserId;
    }

    public void setPtUserId(String ptUserId) {
        this.ptUserId = ptUserId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getGoogleNickName() {
        return googleNickName;
    }

    public void setGoogleNickName(String googleNickName) {
        this.googleNickName = googleNickName;
    }

    public String getFacebookNickName() {
        return facebookNickName;
    }

    public void setFacebookNickName(String facebookNickName) {
        this.facebookNickName = facebookNickName;
    }

    public boolean isHasBindGoogle() {
        return hasBindGoogle;
    }

    public void setHasBindGoogle(boolean hasBindGoogle) {
        this.hasBindGoogle = hasBindGoogle;
    }

    public boolean isHasBindFacebook() {
        return hasBindFacebook;
    }

    public void setHasBindFacebook(boolean hasBindFacebook) {
        this.hasBindFacebook = hasBindFacebook;
    }
}
