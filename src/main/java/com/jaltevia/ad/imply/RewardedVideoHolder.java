/*
 * Mutable state for one Facebook ads RewardedVideoAd: the ad object, loaded and finished flags and
 * the caller's callback. Its constructor's Boolean arguments are unboxed into primitive fields, so
 * passing null throws NullPointerException. The ad starts null and is set with setRewardedVideoAd.
 */
package com.jaltevia.ad.imply;

import com.facebook.ads.RewardedVideoAd;
import com.jaltevia.callback.ADCB;

public class RewardedVideoHolder
{
    private RewardedVideoAd rewardedVideoAd = null;
    private boolean loaded = false;
    private boolean finished = false;
    private ADCB callback = null;

    public RewardedVideoHolder(Boolean loaded, Boolean finished, ADCB callback)
    {
        this.loaded = loaded;
        this.finished = finished;
        this.callback = callback;
    }

    public RewardedVideoAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    public void setRewardedVideoAd(RewardedVideoAd rewardedVideoAd) {
        this.rewardedVideoAd = rewardedVideoAd;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public ADCB getCallback() {
        return callback;
    }

    public void setCallback(ADCB callback) {
        this.callback = callback;
    }
}
