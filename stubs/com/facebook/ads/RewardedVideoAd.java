// Stand-in for Facebook Audience Network's RewardedVideoAd. There is no ad network here: a load
// answers error 1001 "No fill", unless a test's own call gave the placement an ad (setFill).
// Showing a loaded ad plays it through at once: impression, video completed, closed; after that,
// or after destroy, the ad is invalidated. Every listener call runs on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class RewardedVideoAd implements Ad {
    private static final Set<String> filled = new HashSet<String>();

    private final String placementId;
    private volatile RewardedVideoAdListener listener;
    private volatile boolean loaded;
    private volatile boolean invalidated;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Test switch: whether loads for this placement get an ad (default: no fill). */
    public static void setFill(String placementId, boolean fill) {
        synchronized (filled) {
            if (fill) {
                filled.add(placementId);
            } else {
                filled.remove(placementId);
            }
        }
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        final boolean fill;
        synchronized (filled) {
            fill = filled.contains(placementId);
        }
        post(new Runnable() {
            public void run() {
                RewardedVideoAdListener target = listener;
                if (target == null) {
                    return;
                }
                if (fill) {
                    loaded = true;
                    invalidated = false;
                    target.onAdLoaded(RewardedVideoAd.this);
                } else {
                    target.onError(RewardedVideoAd.this, new AdError(1001, "No fill"));
                }
            }
        });
    }

    /** False when there is no valid loaded ad to show. */
    public boolean show() {
        if (!loaded || invalidated) {
            return false;
        }
        invalidated = true;
        post(new Runnable() {
            public void run() {
                RewardedVideoAdListener target = listener;
                if (target != null) {
                    target.onLoggingImpression(RewardedVideoAd.this);
                    target.onRewardedVideoCompleted();
                    target.onRewardedVideoClosed();
                }
            }
        });
        return true;
    }

    public void destroy() {
        invalidated = true;
        listener = null;
    }

    public boolean isAdInvalidated() {
        return !loaded || invalidated;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public final class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener listener;

        private RewardedVideoAdLoadConfigBuilder() {
        }

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }

    public static final class RewardedVideoLoadAdConfig {
        private final RewardedVideoAdListener listener;

        private RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
