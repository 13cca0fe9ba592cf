// Stand-in for Helpshift's InstallException: the SDK could not be installed.
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
