/*
 * Wraps the MoPub rewarded-video SDK as a singleton AdChannel. Start-up has two steps: initAdSDK
 * only stores the activity, and the static initMopub starts the SDK unless it is already up. The
 * SDK's init listener then sets initSuccess and notifies both the InitCB stored by initQuery and
 * KarmaSDK's MoPub callback. loadAd registers one MopubRewardHolder per ad unit in mRewardADMap.
 * Each rewarded-video callback looks up that holder and acts only while its adId is non-null, so
 * destroyAd silences a unit. showAd creates the show id that the later play, close, completion and
 * impression reports all carry.
 */
package com.jaltevia.ad.imply;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonObject;
import com.jaltevia.ad.core.AdChannel;
import com.jaltevia.ad.core.AdManager;
import com.jaltevia.callback.ADCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.ResourceLookup;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Mopub extends AdChannel
{
	private String TAG="Mopub";
	
	// 广告
	private static Mopub mInstance = new Mopub();
	/**
	 * Keyed by ad unit id. No method here removes entries: loadAd replaces a unit's holder and
	 * destroyAd resets it in place.
	 */
	private Map<String, MopubRewardHolder> mRewardADMap = new HashMap<>();
	private Activity mActivity = null;
	
	// 看完广告后上报的 Adjust 事件 token
	private static String mAdjustViewVideoToken = null;
	
	/**
	 * Static and shared by all units. showAd sets it to launch id + "_" + current seconds, e.g.
	 * "L_1234". It stays until the next showAd and is empty before the first show.
	 */
	private static String mShowId = "";

	private InitCB sdkcb = null;
	/**
	 * Set only by the SDK init listener. It gates loadAd and makes initMopub skip re-initialising.
	 */
	private boolean initSuccess = false;

	// 接收 mopub 的 ILRD 展示数据，上报并转发给 AdJust
    private ImpressionListener mImpressionListener = new ImpressionListener() {
        @Override
        public void onImpression(final String adUnitId, final ImpressionData impressionData) {
            try {
                Log.i("ILRD", "impression for adUnitId= " + adUnitId);

                if (impressionData == null) {
                    Log.w("ILRD", "impression data not available for adUnitId= " + adUnitId);
                }else{
                	JSONObject ilrdParams = new JSONObject();
                	ilrdParams.put("adid", adUnitId);
                	ilrdParams.put("showid", mShowId);	
                	ilrdParams.put("ilrd", impressionData.getJsonRepresentation());
                	GameUtils.reportEvent(mActivity,"reward_video_mopub_ILRD", "460014", "mopubVideoAD", ilrdParams.toString());
                	Log.i("ILRD", "impression data adUnitId= " + adUnitId + "data=\n" + impressionData.getJsonRepresentation().toString(2));
                	
                	 System.out.println("当前广告是"+impressionData.getNetworkName());
                	 
                   Class<?> adJustClass = GameUtils.loadClass("com.jaltevia.ad.imply.AdJust");
                   if(adJustClass != null)
                   {
                   	Method trackAdRevenue = adJustClass.getMethod("trackAdRevenue",String.class,JSONObject.class);
                   	 if (trackAdRevenue != null)
                   	 {
                   		// The null receiver means trackAdRevenue is invoked as a static method.
                   		trackAdRevenue.invoke(null,"mopub", impressionData.getJsonRepresentation());
                   	 }
                   }
                }

            } catch (final Exception e) {
                Log.e("ILRD", "Can't format impression data. e=" + e.toString());
            }
        }
    };
	
	public static Mopub getInstance()
	{
		return mInstance;
	}
	
	/**
	 * Returns false only for the three listed channel labels. A null or any other label counts as
	 * MoPub's own ad.
	 */
	private boolean isMopubOriginAD(final String adType)
	{
		if(adType != null && (adType.equals("KarmaUnityAds") || adType.equals("KarmaAdmob") || adType.equals("KarmaFacebook")))
		{
			return false;
		}
		return true;
	}

	@Override
	public void initAdSDK(Activity activity)
	{
		// SDK start-up is deferred to initMopub. This only records the activity later used for
		// reports.
		mInstance.mActivity = activity;
	}

	private void initMopubsdk(Activity activity)
	{
		KarmaLog.logMessage(TAG,"初始化mopub");
		try
		{
			mInstance.mActivity = activity;
			// The resource "karma_mopub_adunitid" supplies the ad unit id that the SDK
			// configuration is built from.
			String adunitid = ResourceLookup.getInstance(activity).getString("karma_mopub_adunitid");
			KarmaLog.logMessage(TAG,"初始化mopub:"+adunitid);
			SdkConfiguration config = new SdkConfiguration.Builder(adunitid).withLegitimateInterestAllowed(false).build();
			MoPub.initializeSdk(activity,config,mInstance.initSdkListener());

			// Both listeners are registered right after initializeSdk is called, without waiting
			// for it to finish. Any exception is logged, and initSuccess then stays false.
			MoPubRewardedVideos.setRewardedVideoListener(mInstance.rewardedVideoListener);
			
		    ImpressionsEmitter.addListener(mInstance.mImpressionListener);
		}catch (Exception e){
			KarmaLog.logException("Mopub-initMopubsdk:"+e.toString());
		}
	}
	
	/**
	 * The stored callback is invoked only when the SDK finishes initialising. It must be set
	 * before then to be called.
	 */
	public static void initQuery(InitCB cb)
	{
		mInstance.sdkcb = cb;
	}
	
	public static void initMopub(Activity activity)
	{
		// If init already succeeded and KarmaSDK has a callback, reports result "2" and does not
		// re-initialise. Otherwise, including init done but no callback, initMopubsdk runs. The
		// init listener reports "1" instead.
		if(mInstance.initSuccess && KarmaSDK.getInstance().getMopubInitCB()!=null)
		{
			KarmaSDK.getInstance().getMopubInitCB().onInitResult("2");
			JsonObject tmp = new JsonObject();
			tmp.addProperty("sdkver", GameHelp.getSdkVersionString());
			tmp.addProperty("result", "2");
			GameUtils.reportEvent(mInstance.mActivity, "reward_video_mopub_init", "460010", "mopubVideoAD", tmp.toString());
		}else{
			mInstance.initMopubsdk(activity);
		}
	}
	
	@Override
	public void onCreate(Activity activity)
	{
		MoPub.onCreate(activity);
	}

	@Override
	public void onPause(Activity activity)
	{
		MoPub.onPause(activity);
	}

	@Override
	public void onResume(Activity activity)
	{
		MoPub.onResume(activity);
	}

	@Override
	public void onDestroy(Activity activity)
	{
		// The listener is removed and nulled, so a second onDestroy skips this step.
		if (mInstance.mImpressionListener != null)
        {
            ImpressionsEmitter.removeListener(mInstance.mImpressionListener);
            mInstance.mImpressionListener = null;
        }
		 super.onDestroy(activity);
		 
	        // destroyAd only changes holder fields and never the map's structure, so iterating the
	        // key set while calling it is fine.
	        Set<String> keyset = mInstance.mRewardADMap.keySet();
	        Iterator<String> it = keyset.iterator();
	        KarmaLog.logMessage(TAG,"退出游戏释放mopub资源");
	        while(it.hasNext())
	        {
	            String keystr = it.next();
	            destroyAd(keystr);
	        }

			MoPub.onDestroy(activity);
	}

	@Override
	public void onStop(Activity activity)
	{
		MoPub.onStop(activity);
	}

	@Override
	public void onStart(Activity activity)
	{
		MoPub.onStart(activity);
	}
	
	private SdkInitializationListener initSdkListener()
	{
		return new SdkInitializationListener()
		{
			@Override
			public void onInitializationFinished()
			{
				KarmaLog.logMessage(TAG,"sdk onInitializationFinished");
				// initSuccess is set before the callbacks below, so they can load an ad at once.
				mInstance.initSuccess = true;
				if(mInstance.sdkcb != null)
				{
					mInstance.sdkcb.onInitSuccess();
				}

				if(KarmaSDK.getInstance().getMopubInitCB()!=null)
				{
					KarmaSDK.getInstance().getMopubInitCB().onInitResult("1");
					JsonObject tmp = new JsonObject();
					tmp.addProperty("sdkver", GameHelp.getSdkVersionString());
					tmp.addProperty("result", "1");
					GameUtils.reportEvent(mInstance.mActivity, "reward_video_mopub_init", "460010", "mopubVideoAD", tmp.toString());
				}
			}
		};
	}
	
	/**
	 * Keeps the holder in the map but clears its adId, loaded flag and callback. Listener
	 * callbacks check adId, so later SDK events for this unit do nothing. An unknown id is a
	 * no-op.
	 */
	private void destroyAd(String adUnitId)
	{
		try {
			MopubRewardHolder holder = mInstance.mRewardADMap.get(adUnitId);
			if(holder != null)
			{
				holder.setAdId(null);
				holder.setLoaded(false);
				holder.setCallback(null);
			}
		}catch (Exception e)
		{
			KarmaLog.logException(e.toString());
		}
	}

	MoPubRewardedVideoListener rewardedVideoListener = new MoPubRewardedVideoListener(){
		@Override
		public void onRewardedVideoLoadSuccess(String adUnitId) {
			KarmaLog.logMessage(TAG,adUnitId+"广告加载成功");
			MopubRewardHolder holder = mInstance.mRewardADMap.get(adUnitId);
			if(holder != null)
			{
				// The loaded flag is set before the adId check.
				holder.setLoaded(true);
				if(holder.getAdId() != null)
				{
					ADCB callback = holder.getCallback();
					// isAdValid also asks the SDK whether it holds a video, so onAdLoaded fires
					// only when showAd would go ahead.
					if(callback != null && isAdValid(adUnitId))
					{
						JsonObject tmp = new JsonObject();
						tmp.addProperty("adid", adUnitId);
						GameUtils.reportEvent(mActivity,"reward_video_mopub_success_sdk", "460012", "mopubVideoAD", tmp.toString());
						callback.onAdLoaded(adUnitId);
					}
				}
			}
		}

		@Override
		public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
			// A failure leaves the loaded flag unchanged and passes the SDK's int code and name to
			// the caller's onError.
			KarmaLog.logMessage(TAG,adUnitId+"广告加载失败，"+errorCode.getIntCode()+","+errorCode.toString());
			MopubRewardHolder holder = mInstance.mRewardADMap.get(adUnitId);
			if(holder != null)
			{
				if(holder.getAdId() != null)
				{
					ADCB callback = holder.getCallback();
					if(callback != null)
					{
						JsonObject tmp = new JsonObject();
						tmp.addProperty("adid", adUnitId);
						tmp.addProperty("reason", errorCode.toString());
						GameUtils.reportEvent(mActivity,"reward_video_mopub_fail_sdk", "460013", "mopubVideoAD", tmp.toString());
						callback.onError(errorCode.getIntCode(), errorCode.toString(), adUnitId);
					}
				}
			}
		}

		@Override
		public void onRewardedVideoStarted(String adUnitId) {
			MopubRewardHolder holder = mInstance.mRewardADMap.get(adUnitId);
			if(holder != null)
			{
				if(holder.getAdId() != null)
				{
					KarmaLog.logMessage(TAG,adUnitId+"广告开始播放");
					JsonObject tmp = new JsonObject();
					tmp.addProperty("adid", adUnitId);
					tmp.addProperty("showid", mShowId);
					GameUtils.reportEvent(mInstance.mActivity,"reward_video_mopub_play_start", "460002", "mopubVideoAD", tmp.toString());
				}
			}
		}

		@Override
		public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
			MopubRewardHolder holder = mInstance.mRewardADMap.get(adUnitId);
			if(holder != null)
			{
				if(holder.getAdId() != null)
				{
					KarmaLog.logMessage(TAG,adUnitId+"广告开始失败"+errorCode.toString());
					JsonObject tmp = new JsonObject();
					tmp.addProperty("adid", adUnitId);
					tmp.addProperty("reason", errorCode.toString());
					GameUtils.reportEvent(mInstance.mActivity,"reward_video_mopub_play_fail", "460003", "mopubVideoAD", tmp.toString());
				}
			}
		}

		@Override
		public void onRewardedVideoClicked(String adUnitId) {
			KarmaLog.logMessage(TAG,adUnitId+"广告点击");
		}

		@Override
		public void onRewardedVideoClosed(String adUnitId) {
			KarmaLog.logMessage(TAG,adUnitId+"广告关闭");
			MopubRewardHolder holder = mInstance.mRewardADMap.get(adUnitId);
			if(holder != null)
			{
				if(holder.getAdId() != null)
				{
					ADCB callback = holder.getCallback();
					if(callback != null)
					{
						callback.onRewardedVideoClosed(adUnitId);
						JsonObject tmp = new JsonObject();
						tmp.addProperty("adid", adUnitId);
						tmp.addProperty("showid", mShowId);
						GameUtils.reportEvent(mInstance.mActivity,"reward_video_mopub_close", "460005", "mopubVideoAD", tmp.toString());
					}
				}
			}
			// The reset runs even when no callback was notified, so each holder serves one show
			// and a new loadAd is needed before the next.
			destroyAd(adUnitId);
		}

		@Override
		public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
			try
			{
				// One completion can name several units. Each unit with a live holder and callback
				// gets the token event, a report and its own callback.
				for(String adUnitId : adUnitIds)
				{
					KarmaLog.logMessage(TAG,adUnitId+"广告观看完毕，领取奖励");
					MopubRewardHolder holder = mInstance.mRewardADMap.get(adUnitId);
					if(holder != null)
					{
						if(holder.getAdId() != null)
						{
							ADCB callback = holder.getCallback();
							if(callback != null)
							{
								if(mAdjustViewVideoToken == null)
								{
									// The token is read from resources on first use and cached in
									// a static for all later completions.
									mAdjustViewVideoToken = ResourceLookup.getInstance(mInstance.mActivity).getString("AdjustViewVideo");
								}
								
								AdManager.getInstance().trackEventByToken(mAdjustViewVideoToken);
								
								JsonObject tmp = new JsonObject();
								tmp.addProperty("adid", adUnitId);
								// 非 mopub 自有的广告上报其渠道标签，否则记为 KarmaMopub
								tmp.addProperty("adtype", isMopubOriginAD(reward.getLabel()) ? "KarmaMopub" : reward.getLabel());
								tmp.addProperty("showid", mShowId);
								GameUtils.reportEvent(mInstance.mActivity,"reward_video_mopub_play_end", "460004", "mopubVideoAD", tmp.toString());
						        
								callback.onRewardedVideoCompleted(adUnitId);
							}
						}
					}
				}
			}catch (Exception e){
				KarmaLog.logException("Mopub-onRewardedVideoCompleted:"+e.toString());
			}
		}
	};

	@Override
	public void loadAd(Activity activity, ADCB callback,String ad_id,int innerAdTimeout)
	{
		try {
			
			JsonObject tmp = new JsonObject();
			tmp.addProperty("adid", ad_id);
			GameUtils.reportEvent(this.mActivity,"reward_video_mopub_get_sdk", "460011", "mopubVideoAD", tmp.toString());
			
			
			if(!mInstance.initSuccess)
			{
				JsonObject failParams = new JsonObject();
				failParams.addProperty("adid", ad_id);
				failParams.addProperty("reason", "mopub sdk have not init");
				GameUtils.reportEvent(this.mActivity,"reward_video_mopub_fail_sdk", "460013", "mopubVideoAD", failParams.toString());
				
				callback.onError(400,"mopub sdk have not init",ad_id);
				return;
			}
			mInstance.mActivity = activity;
			destroyAd(ad_id);
			MopubRewardHolder holder = new MopubRewardHolder(false, callback,ad_id);
			mInstance.mRewardADMap.put(ad_id, holder);

			MoPubRewardedVideos.loadRewardedVideo(ad_id);
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}
	
	@Override
	public boolean isAdValid(String adUnitId)
	{
		
		try
		{
			MopubRewardHolder holder = mInstance.mRewardADMap.get(adUnitId);
			if(holder == null)
			{
				KarmaLog.logMessage(TAG,adUnitId+"判断广告无效，空bean");
				return false;
			}
			else
			{
				if(!holder.isLoaded())
				{
					KarmaLog.logMessage(TAG,adUnitId+"判断广告无效未被加载");
					return false;
				}else{
					if(MoPubRewardedVideos.hasRewardedVideo(adUnitId))
					{
						//广告有效
					}else{
						KarmaLog.logMessage(TAG,adUnitId+"判断广告无效未被加载或失效");
						return false;
					}
				}
			}
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
		
		KarmaLog.logMessage(TAG,adUnitId+"判断广告有效");
		return true;
	}
	
	@Override
	public void showAd(String adUnitId)
	{
		try
		{
			// If the ad is invalid or no activity is stored, nothing happens and the caller is not
			// told.
			if(isAdValid(adUnitId))
			{
				if(mInstance.mActivity != null)
				{
					MopubRewardHolder holder = mInstance.mRewardADMap.get(adUnitId);
					if(holder != null)
					{
						// Each show gets a fresh id, which the SDK callbacks and the impression
						// listener then attach to their reports.
						mShowId = GameHelp.getLaunchId()+"_"+GameHelp.getCurrentTimeSeconds();
						JsonObject tmp = new JsonObject();
						tmp.addProperty("adid", adUnitId);
						tmp.addProperty("showid", mShowId);
						GameUtils.reportEvent(mActivity,"reward_video_mopub_show", "460001", "mopubVideoAD", tmp.toString());
						MoPubRewardedVideos.showRewardedVideo(adUnitId);
					}
				}
			}
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}

}
