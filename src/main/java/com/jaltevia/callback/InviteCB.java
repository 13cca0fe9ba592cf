/*
 * Returns a code and URL on success, or a failure code and message.
 */
package com.jaltevia.callback;

public interface InviteCB {
    void onSuccess(String code, String url);
    void onFailed(int code, String msg);
}
