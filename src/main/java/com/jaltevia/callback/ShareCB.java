/*
 * Reports a share's outcome: success, cancel, or failure with a code and message.
 */
package com.jaltevia.callback;

public interface ShareCB {
    void onSuccess();
    void onFail(int code, String msg);
    void onCancel();
}
