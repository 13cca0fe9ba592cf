// Stand-in for Google Mobile Ads' AdapterStatus: how far a mediation adapter got in starting.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    enum State { NOT_READY, READY }

    State getInitializationState();
}
