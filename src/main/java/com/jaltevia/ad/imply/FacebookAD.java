/*
 * Wraps Audience Network rewarded video ads as an AdChannel and keeps one RewardedVideoHolder per
 * ad id in mRewardADMap. initApplication initializes the SDK. loadAd resets any old holder,
 * creates a new ad and holder, and passes a listener that updates the holder flags and forwards
 * each event to the game's ADCB. showAd shows the ad only after isAdValid finds the loaded flag
 * set and the ad not invalidated by the SDK. Most steps also report an analytics event through
 * GameUtils.reportEvent with a step number, and showId ties together the show, start, end and
 * close events of one showing.
 */
package com.jaltevia.ad.imply;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.gson.JsonObject;
import com.jaltevia.ad.core.AdChannel;
import com.jaltevia.ad.core.AdManager;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.callback.ADCB;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonKeySorter;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.ResourceLookup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FacebookAD extends AdChannel {
    private String TAG = "Jaltevia FacebookAD";
    private Activity mActivity;
    private Map<String, RewardedVideoHolder> mRewardADMap;
    private String mAdjustViewVideoToken = null;
    /**
     * Holds the id of the most recent showing. showAd writes it, and the impression, completion
     * and close events read it.
     */
    private String showId = "";

    public FacebookAD() {
        this.mRewardADMap = new HashMap();
    }

    /**
     * SDK initialization happens in initApplication from a Context, so this hook and the other
     * empty ones do nothing here.
     */
    public void initAdSDK(Activity activity) {
    }

    public void initApplication(Context context) {
        super.initApplication(context);
        AudienceNetworkAds.initialize(context);
    }

    public void onCreate(Activity activity) {
    }

    public void onPause(final Activity activity) {
    }

    public void onResume(final Activity activity) {
    }

    /**
     * Destroys the SDK ad and clears the flags and callback, but keeps the holder and its ad
     * reference in the map. isAdValid then fails because loaded is false, and later listener
     * events find no callback.
     */
    private void destroyAd(final String adID) {
        try {
            RewardedVideoHolder holder = this.mRewardADMap.get(adID);
            if (holder != null) {
                RewardedVideoAd rewardedVideoAd = holder.getRewardedVideoAd();
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.destroy();
                }

                holder.setLoaded(false);
                holder.setFinished(false);
                holder.setCallback(null);
            }
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }

    }

    public void loadAd(final Activity activity, final ADCB callback, final String adID, final int innerAdTimeout) {
        try {
            KarmaLog.logMessage(this.TAG, "called facebook loadAd" + adID);
            this.mActivity = activity;
            // Resetting first destroys any earlier ad for the id and detaches its callback.
            this.destroyAd(adID);
            JsonObject more = new JsonObject();
            more.addProperty("adid", adID);
            // Step 5 records the load request. Load success, load failure, impression, completion
            // and close report steps 6, 7, 1, 2 and 4, and showAd reports step 3.
            GameUtils.reportEvent(this.mActivity, "reward_video_facebook_get", "5", "facebookVideoAD", more.toString());
            final RewardedVideoHolder newBean = new RewardedVideoHolder(false, false, callback);
            final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(activity, adID);
            // Each listener method looks up the holder by adID when its event arrives, instead of
            // keeping newBean.
            RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
                public void onAdLoaded(Ad ad) {
                    KarmaLog.logMessage(FacebookAD.this.TAG, adID + "广告加载成功");
                    RewardedVideoHolder holder = FacebookAD.this.mRewardADMap.get(adID);
                    if (holder != null) {
                        // Flags are set before the game is notified, so it can show the ad from
                        // onAdLoaded. Only this path sets loaded, which isAdValid requires.
                        holder.setLoaded(true);
                        holder.setFinished(true);
                        ADCB callback = holder.getCallback();
                        if (callback != null) {
                            callback.onAdLoaded(adID);
                        }

                        JsonObject more = new JsonObject();
                        more.addProperty("adid", adID);
                        GameUtils.reportEvent(FacebookAD.this.mActivity, "reward_video_facebook_success", "6", "facebookVideoAD", more.toString());
                    }

                }

                public void onError(Ad ad, AdError error) {
                    KarmaLog.logMessage(FacebookAD.this.TAG, adID + "广告加载失败：" + error.getErrorCode() + "," + error.getErrorMessage());
                    RewardedVideoHolder holder = FacebookAD.this.mRewardADMap.get(adID);
                    if (holder != null) {
                        ADCB callback = holder.getCallback();
                        if (callback != null) {
                            // The SDK's own error code and message are passed through; loaded
                            // stays false, so the id cannot be shown.
                            callback.onError(error.getErrorCode(), error.getErrorMessage(),adID);
                        }

                        holder.setFinished(true);
                        JsonObject more = new JsonObject();
                        more.addProperty("adid", adID);
                        // The reason joins code and message with an underscore before stripping
                        // special characters; a code 2 with message Timeout gives "2_Timeout".
                        more.addProperty("reason", JsonKeySorter.stripSpecialChars(error.getErrorCode() + "_" + error.getErrorMessage()));
                        GameUtils.reportEvent(FacebookAD.this.mActivity, "reward_video_facebook_fail", "7", "facebookVideoAD", more.toString());
                    }

                }

                public void onAdClicked(Ad ad) {
                    KarmaLog.logMessage(FacebookAD.this.TAG, adID + "广告点击");
                    RewardedVideoHolder holder = FacebookAD.this.mRewardADMap.get(adID);
                    if (holder != null) {
                        ADCB callback = holder.getCallback();
                        if (callback != null) {
                            callback.onAdClicked(adID);
                        }
                    }

                }

                public void onRewardedVideoCompleted() {
                    KarmaLog.logMessage(FacebookAD.this.TAG, adID + "广告播放完毕");

                    try {
                        RewardedVideoHolder holder = FacebookAD.this.mRewardADMap.get(adID);
                        if (holder != null) {
                            ADCB callback = holder.getCallback();
                            if (callback != null) {
                                // The game is told first. Then the AdjustViewVideo string is
                                // fetched once, cached, and tracked.
                                callback.onRewardedVideoCompleted(adID);

                                if (FacebookAD.this.mAdjustViewVideoToken == null) {
                                    FacebookAD.this.mAdjustViewVideoToken = ResourceLookup.getInstance(activity).getString("AdjustViewVideo");
                                }

                                AdManager.getInstance().trackEventByToken(FacebookAD.this.mAdjustViewVideoToken);
                                JsonObject more = new JsonObject();
                                more.addProperty("adid", adID);
                                more.addProperty("showid", FacebookAD.this.showId);
                                GameUtils.reportEvent(FacebookAD.this.mActivity, "reward_video_facebook_end", "2", "facebookVideoAD", more.toString());
                            }
                        }
                    } catch (Exception e) {
                        KarmaLog.logException("FacebookAD-onRewardedVideoCompleted:" + e.toString());
                    }

                }

                public void onLoggingImpression(Ad ad) {
                    KarmaLog.logMessage(FacebookAD.this.TAG, adID + "广告开始播放");
                    RewardedVideoHolder holder = FacebookAD.this.mRewardADMap.get(adID);
                    if (holder != null) {
                        ADCB callback = holder.getCallback();
                        if (callback != null) {
                            // The start event is reported only when a callback is still attached.
                            callback.onLoggingImpression(adID);
                            JsonObject more = new JsonObject();
                            more.addProperty("adid", adID);
                            more.addProperty("showid", FacebookAD.this.showId);
                            GameUtils.reportEvent(FacebookAD.this.mActivity, "reward_video_facebook_start", "1", "facebookVideoAD", more.toString());
                        }
                    }

                }

                public void onRewardedVideoClosed() {
                    RewardedVideoHolder holder = FacebookAD.this.mRewardADMap.get(adID);
                    if (holder != null) {
                        ADCB callback = holder.getCallback();
                        // Close is reported and the holder reset only when a callback is present;
                        // otherwise the ad is left as it is.
                        if (callback != null) {
                            KarmaLog.logMessage(FacebookAD.this.TAG, adID + "广告关闭");
                            callback.onRewardedVideoClosed(adID);
                            JsonObject more = new JsonObject();
                            more.addProperty("adid", adID);
                            more.addProperty("showid", FacebookAD.this.showId);
                            GameUtils.reportEvent(FacebookAD.this.mActivity, "reward_video_facebook_close", "4", "facebookVideoAD", more.toString());
                            // Destroying after close means the same ad cannot be shown twice, so a
                            // new loadAd is needed.
                            FacebookAD.this.destroyAd(adID);
                        }
                    }

                }
            };
            newBean.setRewardedVideoAd(rewardedVideoAd);
            // The holder is stored before loading so that the listener finds it when events
            // arrive.
            this.mRewardADMap.put(adID, newBean);
            // The listener is attached through the load config built from the same ad.
            rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedVideoAdListener).build());
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }

    }

    /**
     * Only delegates to AdChannel.
     */
    public void trackEvent(EventBean bean) {
        super.trackEvent(bean);
    }

    public void showAd(final String adID) {
        try {
            if (this.isAdValid(adID)) {
                RewardedVideoHolder holder = this.mRewardADMap.get(adID);
                if (holder != null) {
                    RewardedVideoAd rewardedVideoAd = holder.getRewardedVideoAd();
                    // The id joins the launch id and the current time in seconds with an
                    // underscore, so two shows in the same second of one launch get the same id.
                    this.showId = GameHelp.getLaunchId() + "_" + GameHelp.getCurrentTimeSeconds();
                    JsonObject more = new JsonObject();
                    more.addProperty("adid", adID);
                    more.addProperty("showid", this.showId);
                    GameUtils.reportEvent(this.mActivity, "reward_video_facebook_show", "3", "facebookVideoAD", more.toString());
                    // The ad is shown through the SDK object created with the activity passed to
                    // loadAd; mActivity is used here only for reporting.
                    rewardedVideoAd.show();
                }
            }
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }

    }

    /**
     * Returns false for a missing holder, a missing ad, an unset loaded flag, or an ad the SDK
     * reports as invalidated. Otherwise it returns true, and a logged exception also ends in true.
     */
    public boolean isAdValid(String adID) {
        try {
            RewardedVideoHolder holder = this.mRewardADMap.get(adID);
            if (holder == null) {
                KarmaLog.logMessage(this.TAG, adID + "判断广告无效，空bean对象");
                return false;
            }

            RewardedVideoAd rewardedVideoAd = holder.getRewardedVideoAd();
            if (rewardedVideoAd == null) {
                KarmaLog.logMessage(this.TAG, adID + "判断广告无效，空ad对象");
                return false;
            }

            if (!holder.isLoaded()) {
                KarmaLog.logMessage(this.TAG, adID + "判断广告无效未被加载");
                return false;
            }

            if (rewardedVideoAd.isAdInvalidated()) {
                KarmaLog.logMessage(this.TAG, adID + "判断广告无效，过期,无法变现");
                return false;
            }
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }
        KarmaLog.logMessage(this.TAG, adID + "判断广告有效");
        return true;
    }

    /**
     * Resets every stored holder; destroyAd catches its own errors, so one failure does not stop
     * the loop.
     */
    public void onDestroy(final Activity activity) {
        try {
            super.onDestroy(activity);
            Iterator<String> keys = this.mRewardADMap.keySet().iterator();
            KarmaLog.logMessage(this.TAG, "退出游戏释放FB资源");

            while (keys.hasNext()) {
                String key = keys.next();
                this.destroyAd(key);
            }
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }

    }
}
