// Stand-in for Google Mobile Ads' RewardedAdLoadCallback (the RewardedAd API before version 20).
// Load error codes: 0 internal error, 1 invalid request, 2 network error, 3 no fill.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public abstract void onRewardedAdLoaded();

    public abstract void onRewardedAdFailedToLoad(int errorCode);
}
