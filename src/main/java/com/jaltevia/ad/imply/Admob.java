/*
 * Wraps Google Mobile Ads rewarded ads as an AdChannel and keeps one RewardedAdHolder per ad id in
 * mRewardADMap. loadAd replaces any earlier holder for the id, starts a timeout timer and loads a
 * RewardedAd. The load callbacks and the timer then race, and the holder's finished flag decides
 * which of them reports to the game's ADCB. isAdValid checks both the holder's loaded flag and the
 * SDK, and showAd shows the ad only when that passes, forwarding open, reward and close events to
 * the holder's callback. Closing an ad or onDestroy resets holders through destroyAd.
 */
package com.jaltevia.ad.imply;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.JsonObject;
import com.jaltevia.ad.core.AdChannel;
import com.jaltevia.ad.core.AdManager;
import com.jaltevia.callback.ADCB;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.ResourceLookup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Admob extends AdChannel{
	private String TAG  = "Admob";
	private Activity mActivity;
	private String mAdjustViewVideoToken = null;
	/**
	 * Keyed by ad id. destroyAd only resets a holder and never removes it, so after a close a
	 * lookup still finds a holder, now with no ad and no callback.
	 */
	Map<String, RewardedAdHolder> mRewardADMap;

	public Admob()
	{
		mRewardADMap = new HashMap();
	}

	@Override
	public void initAdSDK(Activity activity) {
		// Kept because showAd needs an activity to present the ad; loadAd also overwrites it.
		this.mActivity = activity;
		KarmaLog.logMessage(TAG, "initAdSDK");
		// The completion listener only logs each adapter's initialization state, and nothing else
		// in this class depends on it.
		MobileAds.initialize(activity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
				for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
					String adapterClass = entry.getKey();
					AdapterStatus status = entry.getValue();
					Object more =  "initListen :" + adapterClass + "," + status.getInitializationState();
					KarmaLog.logMessage(TAG, more);
				}
			}
		});
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		// destroyAd does not remove entries, so the map is not changed while these keys are
		// iterated.
		Iterator<String> ci = this.mRewardADMap.keySet().iterator();
		KarmaLog.logMessage(TAG,"退出游戏释放Admob资源");
		while (ci.hasNext()) {
			String id = ci.next();
			destroyAd(id);
		}
	}

	/**
	 * Maps a RewardedAdCallback show error to a message prefixed with the number;
	 * ERROR_CODE_NOT_READY gives its code followed by "The ad has not been successfully loaded".
	 * Unknown codes get a generic text without the code.
	 */
	private String getShowFailReason(int code)
	{
		String msg = "Admob Other Error";
		switch (code)
		{
			case RewardedAdCallback.ERROR_CODE_NOT_READY:
				msg = code + "The ad has not been successfully loaded";
			break;
			case RewardedAdCallback.ERROR_CODE_APP_NOT_FOREGROUND:
				msg = code + "The ad can not be shown when the app is not in foreground";
			break;
			case RewardedAdCallback.ERROR_CODE_INTERNAL_ERROR:
				msg = code + "Something happened internally";
			break;
			case RewardedAdCallback.ERROR_CODE_AD_REUSED:
				msg = code + "RewardedAd objects are onetime use objects and can only be shown once";
			break;
			default:
				break;
		}
		return msg;
	}

	/**
	 * Resets the holder rather than removing it: it drops the ad reference, clears both flags and
	 * the callback, and cancels the timer so a pending timeout cannot fire. isAdValid then fails
	 * for the id until a new load succeeds. Unknown ids are ignored.
	 */
	private void destroyAd(String adId)
	{
		try {
			RewardedAdHolder holder = this.mRewardADMap.get(adId);
			if (holder != null) {
				RewardedAd rewardedAd = holder.getRewardedAd();
				holder.setRewardedAd(null);
				holder.setFinished(false);
				holder.setLoaded(false);
				holder.setCallback(null);
				CountDownTimer countDownTimer = holder.getTimer();
				if (countDownTimer != null) {
					KarmaLog.logMessage(this.TAG, adId + "释放资源，加载倒计时主动取消");
					countDownTimer.cancel();
				}
			}
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	@Override
	public void loadAd(Activity activity, ADCB adcb, String adID, int innerAdTimeout) {
		try {
			mActivity = activity;
			// Resetting first cancels any earlier timer for the id, so the old request's timeout
			// can no longer report to its callback.
			destroyAd(adID);
			// Starts not finished and not loaded and holds the game's callback; only the load
			// callbacks and the timeout change the flags.
			RewardedAdHolder newBean = new RewardedAdHolder(false, false, adcb);

			final int timeout=innerAdTimeout;
			final String adId=adID;

			// Seconds become milliseconds: innerAdTimeout 5 gives 5000. Because the interval
			// equals the total, the timer serves as a single delayed onFinish after 5000 ms.
			long count = innerAdTimeout * 1000;
			CountDownTimer timer = new CountDownTimer(count, count) {
				public void onTick(long millisUntilFinished) {
					KarmaLog.logMessage(TAG, adId + "加载倒计时Tick");
				}

				public void onFinish() {
					KarmaLog.logMessage(TAG, adId + "加载倒计时结束");
					// The holder is read at fire time, so the timer acts on whatever holder is
					// then stored for the id.
					RewardedAdHolder rewardedAdHolder = Admob.this.mRewardADMap.get(adId);
					if (rewardedAdHolder != null) {
						boolean finish = rewardedAdHolder.isFinished();

						/*--尚未收到加载回调时才走超时回调--*/
						ADCB callBack = rewardedAdHolder.getCallback();
						if ((!finish) && (callBack != null))
						{
							// A timeout is reported as code 408 with a message naming the id and
							// the seconds. The holder is then reset, so a late load result is
							// ignored because the holder no longer references this request's ad.
							int errCode = 408;
							String errMsg = adId + "Karma InnerSet Timeout" + timeout;
							callBack.onError(errCode, errMsg,adId);
							Admob.this.destroyAd(adId);
						}
					}
				}
			};
			newBean.setTimer(timer);

			// The ad goes into the holder before loading so the load callbacks can compare it by
			// identity.
			final RewardedAd rewardedAd = new RewardedAd(activity, adId);
			newBean.setRewardedAd(rewardedAd);
			mRewardADMap.put(adID, newBean);

			// The timer starts before the request so the timeout covers the whole load.
			timer.start();
			rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
				@Override
				public void onRewardedAdLoaded() {
					KarmaLog.logMessage(TAG, adId + "广告加载成功");
					RewardedAdHolder rewardedAdHolder = mRewardADMap.get(adId);
					// Only the holder of this request: a later loadAd for the id has its own.
					if (rewardedAdHolder != null && rewardedAdHolder.getRewardedAd() == rewardedAd) {
						// Set before the game is notified, so it can show the ad from onAdLoaded.
						// isAdValid still also asks the SDK whether the ad is loaded.
						rewardedAdHolder.setLoaded(true);
						// Setting finished keeps the timeout from reporting an error after a
						// success.
						rewardedAdHolder.setFinished(true);
						ADCB callBack = rewardedAdHolder.getCallback();
						if (callBack != null) {
							callBack.onAdLoaded(adId);
						}
						CountDownTimer timer = rewardedAdHolder.getTimer();
						if (timer != null) {
							KarmaLog.logMessage(TAG, adId + "收到回调，加载倒计时主动取消");
							timer.cancel();
						}
					}
				}
				@Override
				public void onRewardedAdFailedToLoad(int errorCode) {
					KarmaLog.logMessage(TAG, adId + "广告加载失败：" + errorCode);
					RewardedAdHolder rewardedAdHolder = mRewardADMap.get(adId);
					// Same identity check as the success path, so a superseded request cannot
					// report a failure.
					if (rewardedAdHolder != null && rewardedAdHolder.getRewardedAd() == rewardedAd) {
						ADCB callBack = rewardedAdHolder.getCallback();
						if (callBack != null) {
							// The SDK's code is passed through with a text from getErrorString.
							// loaded stays false, so isAdValid rejects the id.
							callBack.onError(errorCode, getErrorString(errorCode),adId);
						}
						// Finished is set and the timer cancelled, so the timeout cannot report a
						// second error.
						rewardedAdHolder.setFinished(true);
						CountDownTimer timer = rewardedAdHolder.getTimer();
						if (timer != null) {
							KarmaLog.logMessage(TAG, adId + "收到回调，加载倒计时主动取消");
							timer.cancel();
						}
					}
				}
			});

		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	@Override
	public boolean isAdValid(String adID) {
		try {
			RewardedAdHolder rewardedAdHolder = this.mRewardADMap.get(adID);
			if (rewardedAdHolder == null) {
				KarmaLog.logMessage(TAG, adID + "判断广告无效，空bean");
				return false;
			}

			RewardedAd rewardedAd = rewardedAdHolder.getRewardedAd();
			if (rewardedAd == null) {
				KarmaLog.logMessage(TAG, adID + "判断广告无效，空ad");
				return false;
			}
			if (!rewardedAdHolder.isLoaded()) {
				KarmaLog.logMessage(TAG, adID + "判断广告无效未被加载");
				return false;
			}
			if (!rewardedAd.isLoaded()) {
				KarmaLog.logMessage(TAG, adID + "判断广告无效未被加载或失效");
				return false;
			}
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}

		KarmaLog.logMessage(TAG,adID + "判断广告有效");
		return true;
	}

	@Override
	public void showAd(final String adID) {

		try {
			if (isAdValid(adID)) {
				// With no activity from initAdSDK or loadAd the call returns without notifying the
				// callback.
				if (this.mActivity == null) {
					return;
				}

				final RewardedAdHolder rewardedAdHolder = this.mRewardADMap.get(adID);
				if (rewardedAdHolder != null) {
					final RewardedAd rewardedAd = rewardedAdHolder.getRewardedAd();
					if (rewardedAd != null) {
						rewardedAd.show(this.mActivity, new RewardedAdCallback() {
							@Override
							public void onRewardedAdOpened() {
								KarmaLog.logMessage(Admob.this.TAG, adID+"广告打开");
								RewardedAdHolder rewardedAdHolder = Admob.this.mRewardADMap.get(adID);
								if (rewardedAdHolder != null) {
									ADCB callBack = rewardedAdHolder.getCallback();
									if (callBack != null) {
										// The SDK's opened event is reported to the game as
										// onAdClicked.
										callBack.onAdClicked(adID);
									}
								}
							}

							public void onRewardedAdClosed() {
								KarmaLog.logMessage(Admob.this.TAG, adID + "广告关闭");
								RewardedAdHolder rewardedAdHolder = Admob.this.mRewardADMap.get(adID);
								if (rewardedAdHolder != null) {
									ADCB callBack = rewardedAdHolder.getCallback();
									if (callBack != null) {
										callBack.onRewardedVideoClosed(adID);
									}
								}
								// Resetting after close makes the ad unusable for another show, so
								// the game must call loadAd again.
								Admob.this.destroyAd(adID);
							}

							public void onUserEarnedReward(RewardItem rewardItem) {
								KarmaLog.logMessage(Admob.this.TAG, adID + "广告领取奖励");
								KarmaLog.logMessage(Admob.this.TAG, adID + "广告关闭");

								try {
									RewardedAdHolder rewardedAdHolder = Admob.this.mRewardADMap.get(adID);
									if (rewardedAdHolder != null) {
										ADCB callBack = rewardedAdHolder.getCallback();
										if (callBack != null) {
											// The AdjustViewVideo string resource is looked up
											// once and cached for later rewards.
											if (Admob.this.mAdjustViewVideoToken == null)
												Admob.this.mAdjustViewVideoToken = ResourceLookup.getInstance(Admob.this.mActivity).getString("AdjustViewVideo");
											String id = Admob.this.mAdjustViewVideoToken;
											// The event is tracked before the game is told the
											// video completed.
											AdManager.getInstance().trackEventByToken(id);
											callBack.onRewardedVideoCompleted(adID);
										}
									}
								} catch (Exception e) {
									KarmaLog.logException("Admob-onUserEarnedReward:" + e.toString());
								}
							}

							// Show failures are only logged here; the game's callback is not
							// called.
							public void onRewardedAdFailedToShow(int errorCode) {
								KarmaLog.logMessage(Admob.this.TAG, adID + "广告展示失败");
								JsonObject more = new JsonObject();
								more.addProperty("reason", getShowFailReason(errorCode));
							}
						});
					}
				}
			}
		}catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	/**
	 * Maps AdRequest load error codes to messages; any other code gives "Admob Other Error".
	 */
	private String getErrorString(int code) {
		String ret = "Admob Other Error";
		switch (code) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				ret = "Something happened internally";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				ret = "The ad request was unsuccessful due to network connectivity";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				ret = "The ad request was invalid";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				ret = "The ad request was successful but no ad was returned due to lack of ad inventory";
				break;
		}
		return ret;
	}

	/**
	 * This channel does nothing in these lifecycle hooks.
	 */
	@Override
	public void initApplication(Context context) {
	}

	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}
}
