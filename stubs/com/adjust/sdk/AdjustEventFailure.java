// Stand-in for the Adjust SDK's AdjustEventFailure: Adjust's server refused an event (the
// stand-in has no server, so none is ever made).
package com.adjust.sdk;

public class AdjustEventFailure {
    private AdjustEventFailure() {
    }
}
