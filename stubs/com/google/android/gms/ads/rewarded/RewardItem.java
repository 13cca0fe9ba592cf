// Stand-in for Google Mobile Ads' RewardItem: the reward a watched ad earns.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
    RewardItem() {
    }
}
