/*
 * Ends a payment in one of three ways; only success carries a transaction id.
 */
package com.jaltevia.callback;

public interface PayCB {
    void onPaySuccess(String transId);
    void onPayFail();
    void onPayCancel();
}
