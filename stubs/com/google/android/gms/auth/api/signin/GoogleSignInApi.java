// Stand-in for Google Sign-In's GoogleSignInApi: reads the outcome of the sign-in screen. With
// no sign-in screen here, the outcome is the account a test set with GoogleSignIn.setSignInAccount
// (none by default: the sign-in failed).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInApi {
    public GoogleSignInApi() {
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(GoogleSignIn.getSignInAccount());
    }
}
