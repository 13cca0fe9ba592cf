/*
 * Reports a pay check: success carries nothing, failure a code and message.
 */
package com.jaltevia.callback;

public interface CheckPayCB {
    void onSuccess();
    void onFailed(int code, String msg);
}
