// Stand-in for the Facebook SDK's LoginManager. There is no Facebook login screen here: a login
// answers on the main looper, through the registered callback, with cancel (nobody logs in),
// unless a test's own call set the account that logs in (setLoginAccount). Then that token
// becomes the current one and the requested permissions are granted.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.LinkedHashSet;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static volatile AccessToken loginAccount;

    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /** Test switch: the account a user logs in with on the login screen (null: the user cancels). */
    public static void setLoginAccount(AccessToken accessToken) {
        loginAccount = accessToken;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final AccessToken account = loginAccount;
        final LoginResult result = account == null ? null
                : new LoginResult(account, new LinkedHashSet<String>(permissions));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (result != null) {
                    AccessToken.setCurrentAccessToken(result.getAccessToken());
                }
                if (target == null) {
                    return;
                }
                if (result == null) {
                    target.onCancel();
                } else {
                    target.onSuccess(result);
                }
            }
        });
    }
}
