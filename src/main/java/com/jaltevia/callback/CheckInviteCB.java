/*
 * Reports an invite check: success carries nothing, failure a code and message.
 */
package com.jaltevia.callback;

public interface CheckInviteCB {
    void onSuccess();
    void onFail(int code, String msg);
}
