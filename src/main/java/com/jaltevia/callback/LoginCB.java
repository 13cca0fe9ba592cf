/*
 * Hands the game a LoginResult on success, or a failure code and message.
 */
package com.jaltevia.callback;

import com.jaltevia.bean.LoginResult;

public interface LoginCB {
    void onLoginSuccess(LoginResult result);
    void onLoginFailed(int code, String msg);
}
