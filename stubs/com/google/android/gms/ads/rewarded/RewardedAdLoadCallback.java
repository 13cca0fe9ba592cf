// Stand-in for Google Mobile Ads' RewardedAdLoadCallback (the RewardedAd API before version 20).
// The load error codes are AdRequest's ERROR_CODE_ constants.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public abstract void onRewardedAdLoaded();

    public abstract void onRewardedAdFailedToLoad(int errorCode);
}
