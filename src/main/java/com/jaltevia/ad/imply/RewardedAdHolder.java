/*
 * Mutable state for one Google Mobile Ads RewardedAd request: the ad object, loaded and finished
 * flags, a CountDownTimer and the caller's callback. It holds no logic beyond getters and setters.
 * Its constructor's Boolean arguments are unboxed into primitive fields, so passing null throws
 * NullPointerException. The ad and the timer start null and must be set through their setters.
 */
package com.jaltevia.ad.imply;

import android.os.CountDownTimer;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.jaltevia.callback.ADCB;

public class RewardedAdHolder
{

    private RewardedAd rewardedAd = null;
    private boolean loaded = false;
    /**
     * The holder only stores the timer. Nothing here starts or cancels it.
     */
    private CountDownTimer timer = null;
    private boolean finished = false;
    private ADCB callback = null;

    public RewardedAdHolder(Boolean loaded, Boolean finished, ADCB callback)
    {
        this.loaded = loaded;
        this.finished = finished;
        this.callback = callback;
    }

    public RewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public CountDownTimer getTimer() {
        return timer;
    }

    public void setTimer(CountDownTimer timer) {
        this.timer = timer;
    }

    public boolean isFinished() {
        return finished;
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
