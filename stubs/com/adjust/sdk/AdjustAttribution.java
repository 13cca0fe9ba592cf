// Stand-in for the Adjust SDK's AdjustAttribution: where an install came from, as Adjust's
// server tells it.
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
    public String clickLabel;

    @Override
    public String toString() {
        return "AdjustAttribution adid:" + adid + " clickLabel:" + clickLabel;
    }
}
