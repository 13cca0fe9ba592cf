/*
 * Holds the server's answer to the upload init request: a status code, an allowed flag, the upload
 * id and token, and the UploadConfig. A code of 1 means success and -1 means failure. Any other
 * code is neither, so isSuccess and isFailed can both be false.
 */
package com.lanrato.riversdk.core.upload.model;

public class InitRequestResult {
    private int code;
    private String message;
    private int result;
    private String uploadId;
    private int allowed;
    private String token;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public int getAllowed() {
        return allowed;
    }

    public void setAllowed(int allowed) {
        this.allowed = allowed;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isSuccess() {
        return this.code == 1;
    }

    public boolean isAllowed() {
        // Any value other than 1, including the default 0, counts as not allowed.
        return this.allowed == 1;
    }

    public boolean isFailed() {
        return this.code == -1;
    }

    public UploadConfig getConfig() {
        return config;
    }

    public void setConfig(UploadConfig config) {
        this.config = config;
    }

    /**
     * toString does not print this field.
     */
    private UploadConfig config;

    @Override
    public String toString() {
        return "InitRequestResult{" +
                "code=" + code +
                ", msg='" + message + '\'' +
                ", result=" + result +
                ", uploadId='" + uploadId + '\'' +
                ", isAllowded=" + allowed +
                ", token='" + token + '\'' +
                '}';
    }
}
