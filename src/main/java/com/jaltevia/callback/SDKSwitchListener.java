/*
 * Passes a single switch value, as a string, to mopubSwitch.
 */
package com.jaltevia.callback;

public interface SDKSwitchListener {
    void mopubSwitch(String value);
}
