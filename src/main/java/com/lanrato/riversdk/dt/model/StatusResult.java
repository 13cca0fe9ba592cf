/*
 * Pairs a DTStatusCode value with a message, as ParamsValidator returns.
 */
package com.lanrato.riversdk.dt.model;

import com.lanrato.riversdk.dt.constants.DTStatusCode;

public class StatusResult {

    private int statusCode;
    private String message;

    /**
     * Leaves statusCode at 0, which equals DTStatusCode.FAILED, so isSuccess returns false until
     * the code is set to 1.
     */
    public StatusResult() {
    }

    public StatusResult(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Only code 1 counts as success; every other code, including 0, is a failure.
     */
    public boolean isSuccess() {
        return statusCode == DTStatusCode.SUCCESS;
    }

    @Override
    public String toString() {
        return "statusCode=" + statusCode + ", msg=" + message;
    }
}
