package com.jaltevia.bean;

/** An invite event sent as JSON (Gson): the code, the server's result code and message, and the origin. */
public class InviteEventBean {
    private String inviteCode;
    private String resCode;
    private String msg;
    private String ori;

    public InviteEventBean(String inviteCode, String resCode, String msg, String ori) {
        this.inviteCode = inviteCode;
        this.resCode = resCode;
        this.msg = msg;
        this.ori = ori;
    }
}
