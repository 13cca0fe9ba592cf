/*
 * Reports a third-party binding's outcome: a result text, or a failure code and message.
 */
package com.jaltevia.callback;

public interface BindThirdCB {
    void onBindSuccess(String result);
    void onBindFailed(int code, String msg);
}
