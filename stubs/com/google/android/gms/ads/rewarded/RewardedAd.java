// Stand-in for Google Mobile Ads' RewardedAd (the API before version 20). There is no ad network
// here: a load answers no fill (error 3), unless a test's own call gave the ad unit an ad
// (setFill); an empty ad unit id is an invalid request (error 1). Showing a loaded ad plays it
// through at once: opened, reward earned, closed. An ad shows once. Every callback runs on the
// main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

import java.util.HashSet;
import java.util.Set;

public final class RewardedAd {
    private static final Set<String> filled = new HashSet<String>();

    private final String adUnitId;
    private volatile boolean loaded;
    private volatile boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Test switch: whether loads for this ad unit get an ad (default: no fill). */
    public static void setFill(String adUnitId, boolean fill) {
        synchronized (filled) {
            if (fill) {
                filled.add(adUnitId);
            } else {
                filled.remove(adUnitId);
            }
        }
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        final int error;
        if (TextUtils.isEmpty(adUnitId)) {
            error = AdRequest.ERROR_CODE_INVALID_REQUEST;
        } else {
            synchronized (filled) {
                error = filled.contains(adUnitId) ? -1 : AdRequest.ERROR_CODE_NO_FILL;
            }
        }
        post(new Runnable() {
            public void run() {
                if (error >= 0) {
                    callback.onRewardedAdFailedToLoad(error);
                } else {
                    loaded = true;
                    callback.onRewardedAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded && !shown;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        final int error = !loaded ? RewardedAdCallback.ERROR_CODE_NOT_READY
                : shown ? RewardedAdCallback.ERROR_CODE_AD_REUSED : -1;
        shown = shown || loaded;
        post(new Runnable() {
            public void run() {
                if (error >= 0) {
                    callback.onRewardedAdFailedToShow(error);
                    return;
                }
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(new RewardItem());
                callback.onRewardedAdClosed();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
