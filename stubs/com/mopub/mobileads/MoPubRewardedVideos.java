// Stand-in for MoPub's MoPubRewardedVideos. There is no ad network here: before the SDK is
// initialized a load fails NOT_INITIALIZED; after it, a load answers NO_FILL, unless a test's own
// call gave the ad unit an ad (setFill). Showing a loaded video plays it through at once:
// started, impression (to ImpressionsEmitter), completed with a reward of empty label, closed.
// A video shows once. Every listener call runs on the main looper.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class MoPubRewardedVideos {
    private static final Set<String> filled = new HashSet<String>();
    private static final Set<String> loaded = new HashSet<String>();
    private static volatile MoPubRewardedVideoListener listener;

    private MoPubRewardedVideos() {
    }

    /** Test switch: whether loads for this ad unit get a video (default: no fill). */
    public static void setFill(String adUnitId, boolean fill) {
        synchronized (loaded) {
            if (fill) {
                filled.add(adUnitId);
            } else {
                filled.remove(adUnitId);
            }
        }
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        final MoPubErrorCode error;
        synchronized (loaded) {
            if (!MoPub.isSdkInitialized()) {
                error = MoPubErrorCode.NOT_INITIALIZED;
            } else if (filled.contains(adUnitId)) {
                loaded.add(adUnitId);
                error = null;
            } else {
                error = MoPubErrorCode.NO_FILL;
            }
        }
        post(new Runnable() {
            public void run() {
                MoPubRewardedVideoListener target = listener;
                if (target == null) {
                    return;
                }
                if (error == null) {
                    target.onRewardedVideoLoadSuccess(adUnitId);
                } else {
                    target.onRewardedVideoLoadFailure(adUnitId, error);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        synchronized (loaded) {
            return loaded.contains(adUnitId);
        }
    }

    public static void showRewardedVideo(final String adUnitId) {
        final boolean ready;
        synchronized (loaded) {
            ready = loaded.remove(adUnitId);
        }
        post(new Runnable() {
            public void run() {
                MoPubRewardedVideoListener target = listener;
                if (!ready) {
                    if (target != null) {
                        target.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    }
                    return;
                }
                if (target != null) {
                    target.onRewardedVideoStarted(adUnitId);
                }
                ImpressionsEmitter.send(adUnitId, new ImpressionData(adUnitId));
                if (target != null) {
                    target.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(""));
                    target.onRewardedVideoClosed(adUnitId);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
