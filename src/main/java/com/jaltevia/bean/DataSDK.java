package com.jaltevia.bean;

import android.content.Context;

/**
 * The stored copy of an order report: the transaction id, its signature and the encrypted
 * payload. The record holds only these three values; the context is the caller's.
 */
public class DataSDK {
    private String transId;
    private String signedData;
    private String encryptedData;

    public DataSDK(Context context) {
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public String getEncryptedData() {
        return encryptedData;
    }

    public void setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
    }
}
