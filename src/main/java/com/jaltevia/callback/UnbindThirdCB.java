/*
 * Reports an unbind outcome; only failure carries a code and message.
 */
package com.jaltevia.callback;

public interface UnbindThirdCB {
    void onUnbindSuccess();
    void onUnbindFailed(int code, String msg);
}
