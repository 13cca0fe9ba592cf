package com.jaltevia.ad.imply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adjust.sdk.AdjustAttribution;

import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.jaltevia.ad.core.AdChannel;
import com.jaltevia.callback.ADCB;
import com.jaltevia.gs.bean.GSBean;
import com.jaltevia.gsdistribute.GSReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rewarded ads from the Admob and FacebookAD channels on the ad stand-ins. The reward step looks up
 * the "AdjustViewVideo" string through ResourceLookup, which reads the native table: Admob does it
 * before telling the game (in onUserEarnedReward), so its reward is not heard here; FacebookAD
 * tells first. AdJust hands an attribution on to the GS reporter once that is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();
    /** A game that shows the ad from its onAdLoaded, when set. */
    private AdChannel showFromLoad;
    private final ADCB cb = new ADCB() {
        public void onAdLoaded(String placement) {
            heard.add("loaded " + placement);
            if (showFromLoad != null) showFromLoad.showAd(placement);
        }
        public void onError(int code, String msg, String placement) { heard.add("error " + code + " " + placement); }
        public void onAdClicked(String placement) { heard.add("clicked " + placement); }
        public void onRewardedVideoClosed(String placement) { heard.add("closed " + placement); }
        public void onRewardedVideoCompleted(String placement) { heard.add("rewarded " + placement); }
        public void onLoggingImpression(String placement) { heard.add("impression " + placement); }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void admobLoadsIsValidAndShowsOrTellsNoFillAndTimeout() {
        Admob admob = new Admob();
        admob.loadAd(activity, cb, "unfilled", 30);
        idle();
        assertFalse(admob.isAdValid("unfilled"));

        // no seconds to wait: the timeout answers first and the late load result is dropped
        RewardedAd.setFill("late", true);
        admob.loadAd(activity, cb, "late", 0);
        idle();

        RewardedAd.setFill("reward", true);
        admob.loadAd(activity, cb, "reward", 30);
        idle();
        assertTrue(admob.isAdValid("reward"));
        admob.showAd("reward");
        idle();
        assertFalse(admob.isAdValid("reward"));
        assertEquals(Arrays.asList("error 3 unfilled", "error 408 late", "loaded reward", "clicked reward",
                "closed reward"), heard);
    }

    @Test
    public void facebookLoadsIsValidAndShowsOrTellsNoFill() {
        FacebookAD facebook = new FacebookAD();
        facebook.initApplication(activity.getApplication());
        facebook.loadAd(activity, cb, "unfilled", 30);
        idle();
        assertFalse(facebook.isAdValid("unfilled"));

        RewardedVideoAd.setFill("reward", true);
        facebook.loadAd(activity, cb, "reward", 30);
        idle();
        assertTrue(facebook.isAdValid("reward"));
        facebook.showAd("reward");
        idle();
        assertFalse(facebook.isAdValid("reward"));
        assertEquals(Arrays.asList("error 1001 unfilled", "loaded reward", "impression reward", "rewarded reward",
                "closed reward"), heard);
    }

    @Test
    public void aGameShowsFromItsOnAdLoadedAndAReloadHearsOnlyItsOwnLoad() {
        Admob admob = new Admob();
        RewardedAd.setFill("again", true);
        admob.loadAd(activity, cb, "again", 30);
        // loaded again while the first request is still out: only the second one's result is heard
        admob.loadAd(activity, cb, "again", 30);
        idle();

        showFromLoad = admob;
        RewardedAd.setFill("admob", true);
        admob.loadAd(activity, cb, "admob", 30);
        idle();

        FacebookAD facebook = new FacebookAD();
        facebook.initApplication(activity.getApplication());
        showFromLoad = facebook;
        RewardedVideoAd.setFill("facebook", true);
        facebook.loadAd(activity, cb, "facebook", 30);
        idle();
        assertEquals(Arrays.asList("loaded again", "loaded admob", "clicked admob", "closed admob",
                "loaded facebook", "impression facebook", "rewarded facebook", "closed facebook"), heard);
    }

    @Test
    public void anAttributionAfterAnExpiredWaitIsUploadedOnceTheReporterIsReady() {
        GSReporter.currentBean = GSBean.getBaseBean(activity);
        AdJust.bCountDwonFinishOrCancel = true; // the application-stage wait has ended
        AdJust.handleGS(new AdjustAttribution());
        // the reporter is not ready within the minute, so that wait expires
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        AdJust.handleGS(new AdjustAttribution());
        GSReporter.initialized = true;
        try {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            assertTrue(String.valueOf(GSReporter.currentBean.getAdDeviceId()).contains("\"adjust\""));
        } finally {
            GSReporter.initialized = false;
            GSReporter.currentBean = null;
        }
    }
}
