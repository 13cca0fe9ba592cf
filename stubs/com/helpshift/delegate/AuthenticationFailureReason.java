// Stand-in for Helpshift's AuthenticationFailureReason: why a user's login was refused (the
// stand-in refuses none).
package com.helpshift.delegate;

public enum AuthenticationFailureReason {
}
