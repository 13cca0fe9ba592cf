// Stand-in for the Adjust SDK's AdjustEventSuccess: Adjust's server accepted an event (the
// stand-in has no server, so none is ever made).
package com.adjust.sdk;

public class AdjustEventSuccess {
    private AdjustEventSuccess() {
    }
}
