/*
 * Wraps Firebase Remote Config in static helpers for A/B test values. fetchAndActivate sets the
 * minimum fetch interval, fetches and activates remote values at most once per process, and
 * reports the outcome through InitCB. The typed getters then read activated values, falling back
 * to defaults given to setRemoteConfig. When the interval is zero, it also requests a Firebase
 * Installations token once and keeps it for getABTestToken.
 */
package com.jaltevia.abtest;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jaltevia.callback.InitCB;

import java.util.HashMap;

public class FirebaseAbtest {
	private static FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
	private static String TAG = "Jaltevia FirebaseAbtest ";
	/**
	 * Set as soon as the fetch is started, not when it finishes, so any later call returns at once
	 * whatever the result.
	 */
	private static boolean mIsFetchOver = false;
	private static String mToken;
	private static boolean mIsInitOver = false;
	public static void initABTest(Activity activity){
	}

	/**
	 * resultInterval is unboxed when compared with 0, so it must not be null; a value of 0 lets
	 * the fetch skip the client-side cache.
	 */
	public static void fetchAndActivate(final Activity activity, Long resultInterval, final InitCB cb) {
		if (mIsFetchOver){
			return;
		}
		if (resultInterval == 0){
			if (mIsInitOver == false){
				// The flag is set before the asynchronous request so the token is asked for only
				// once.
				mIsInitOver = true;
				// 获取Firebase Installations 的 token
				FirebaseInstallations.getInstance().getToken(false)
						.addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
					@Override
					public void onComplete(Task<InstallationTokenResult> task) {
						if (task.isSuccessful() && task.getResult() != null) {
							mToken = task.getResult().getToken();
							System.out.println(TAG+"初始化收到token:"+mToken);
						} else {
							System.out.println(TAG+"初始化失败了");
						}
					}
				});
			}
		}
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(resultInterval)// 设置客户端在检索后端参数之前等待的时间量（以秒为单位）
				.build();
		mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

		// The activity-bound listener is removed when the activity stops, so cb may not be called
		// if the activity stops before the fetch completes.
		mFirebaseRemoteConfig.fetchAndActivate()
				.addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
					@Override
					public void onComplete(Task<Boolean> task) {
						if (task.isSuccessful()) {
							cb.onInitSuccess();
							System.out.println(TAG+"Abtest设置成功");
						} else {
							cb.onInitFailed();
							System.out.println(TAG+"Abtest设置失败");
						}
					}
				});
		mIsFetchOver = true;
	}


	/**
	 * Null until the token request started by fetchAndActivate succeeds.
	 */
	public static String getABTestToken(){
		return mToken;
	}

	/**删除当前的 Firebase 安装实例及其数据。*/
	public static void deleteInstall(){
		FirebaseInstallations.getInstance().delete().addOnCompleteListener(
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if (task.isSuccessful()){
							System.out.println(TAG+"清除安装成功");
						}else {
							System.out.println(TAG+"清除安装失败");
						}
					}
				}
		);
	}


	public static void setRemoteConfig(HashMap<String,Object>defaultKeyAndValues){
		mFirebaseRemoteConfig.setDefaultsAsync(defaultKeyAndValues);
	}

	public static boolean getRemoteConfigBoolean(String key){
		boolean result = mFirebaseRemoteConfig.getBoolean(key);
		System.out.println(TAG+key+"获取到的值为"+result);
		return result;
	}

	public static long getRemoteConfigLong(String key){
		long result = mFirebaseRemoteConfig.getLong(key);

		System.out.println(TAG+key+"获取到的值为"+result);
		return result;
	}

	public static double getRemoteConfigDouble(String key){
		double result = mFirebaseRemoteConfig.getDouble(key);
		System.out.println(TAG+key+"获取到的值为"+result);
		return result;
	}

	public static String getRemoteConfigString(String key){
		String result = mFirebaseRemoteConfig.getString(key);
		System.out.println(TAG+key+"获取到的值为"+result);
		return result;
	}

}
