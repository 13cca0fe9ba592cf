package com.jaltevia.bean;

/** An invite code waiting to be reported, with the origin it came from. */
public class InviteStatusBean {
    private String inviteCode;
    private int ori;

    public InviteStatusBean(String inviteCode, int ori) {
        this.inviteCode = inviteCode;
        this.ori = ori;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public int getOri() {
        return ori;
    }
}
