/*
 * Result of a chunk upload request. Code 1 is success, -1 is failure, and CODE_OTHER_ERROR
 * (-10001) marks other errors.
 */
package com.lanrato.riversdk.core.upload.model;

public class UploadRequestResult {
    public static final int CODE_OTHER_ERROR = -10001;
    private int code;
    private String message;
    private int result;
    /**
     * Stays -1 unless the server's answer sets a part index.
     */
    private int currentPart = -1;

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

    public int getCurrentPart() {
        return currentPart;
    }

    public void setCurrentPart(int currentPart) {
        this.currentPart = currentPart;
    }

    public boolean isSuccess() {
        return code == 1;
    }


    public boolean isFailed() {
        return code == -1;
    }

    /**
     * The server refused the part because the token is not the upload's current one; its answer
     * carries no code of its own for that, only this message.
     */
    public boolean isTokenInvalid() {
        // The message match ignores case, and a null message gives false.
        return !isSuccess() && "invalid token".equalsIgnoreCase(message);
    }

    public boolean isOtherError() {
        return code == CODE_OTHER_ERROR;
    }

    @Override
    public String toString() {
        return "UploadRequestResult{" +
                "code=" + code +
                ", msg='" + message + '\'' +
                ", result=" + result +
                ", currentPart=" + currentPart +
                '}';
    }
}
