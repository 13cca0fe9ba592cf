package com.jaltevia.user.bean;

/**
 * The answer to an order-number request: the response code, its message and the order number
 * the server handed out (null unless the code is 200).
 */
public class KarmaOrderBean {
    private int code;
    private String message;
    private String transId;

    public KarmaOrderBean(int code, String message, String transId) {
        this.code = code;
        this.message = message;
        this.transId = transId;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getTransId() {
        return transId;
    }
}
