// Stand-in for Google Sign-In's GoogleSignIn. There is no Google account service here: nobody
// signs in, unless a test's own call set the account that the sign-in screen gives
// (setSignInAccount).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private static volatile GoogleSignInAccount signInAccount;

    private GoogleSignIn() {
    }

    /** Test switch: the account a user signs in with (null, the default: sign-in fails). */
    public static void setSignInAccount(GoogleSignInAccount account) {
        signInAccount = account;
    }

    static GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
