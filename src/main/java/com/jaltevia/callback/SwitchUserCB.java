/*
 * Hands over the LoginResult of a user switch, or a failure code and message.
 */
package com.jaltevia.callback;

import com.jaltevia.bean.LoginResult;

public interface SwitchUserCB {
    void onSwitchSuccess(LoginResult result);
    void onSwitchFail(int code, String msg);
}
