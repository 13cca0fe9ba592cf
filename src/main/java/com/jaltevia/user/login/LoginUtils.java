/*
 * Runs the SDK's account requests: binding a third-party account, guest login, token login and
 * switching accounts. Each request method builds a JSON body on a new thread from device, app and
 * channel values and posts it with ConnectionNet.postEncrypted. bindAccount's result goes to
 * handleLoginResponse, guestLogin's and tokenLogin's to handleGuestLoginResult, and switchLogin's
 * to handleTokenLoginResult, all still on that background thread. Each handler reads an outer
 * transport code and message, parses the message as JSON with its own status, and reports to
 * UserManager. After a guest or token login succeeds, applySwitches sets SDK feature flags from
 * the response, turns the Mopub switch on or off, and finally checks unconsumed orders.
 */
package com.jaltevia.user.login;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.jaltevia.ad.core.AdManager;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.callback.SDKSwitchListener;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTables;
import com.jaltevia.faq.CsManager;
import com.jaltevia.user.manager.PluginManager;
import com.jaltevia.user.manager.UserManager;
import com.jaltevia.user.view.BaseDialogActivity;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
	
	/**
	 * The request reads the plugin manager's current activity; when there is none,
	 * handleLoginResponse(null) reports a 400 bind failure.
	 */
	public static void bindAccount(final String nickName, final String thirdPartyId, final String accessToken, final String bindType, BaseDialogActivity activity) {
		System.out.println("ExampleGame开始绑定");
		new Thread() {
			@Override
			public void run() {
				try {
					Activity a = PluginManager.getInstance().getActivity();
					if (a == null) {
						handleLoginResponse(null);
						return;
					}

					String url = GameHelp.getUserUrl() + StringTables.interfaces[12];
					JSONObject params = new JSONObject();
					params.put(StringTables.strings[37], JniInterface.getInstance().getCId());
					params.put(StringTables.strings[38], JniInterface.getInstance().getCSt());
					params.put(StringTables.strings[31], GameHelp.getAppId(a));
					params.put(StringTables.strings[45], GameHelp.getLaunchId());
					params.put(StringTables.strings[18], GameHelp.getCountryName());
					params.put(StringTables.strings[56], bindType);
					params.put(StringTables.strings[61], nickName);
					params.put(StringTables.strings[60], thirdPartyId);
					// Sends the uid that handleGuestLoginResult and handleTokenLoginResult save in
					// the default preferences under a key built from strings[12].
					params.put(StringTables.strings[102], GameUtils.getDefaultPref(a, StringTables.strings[12]));
					params.put(StringTables.strings[59], accessToken);
					params.put(StringTables.strings[36], GameHelp.getChannelId(a));
					params.put(StringTables.strings[41], GameHelp.getCpId(a));
					JSONObject json = ConnectionNet.postEncrypted(url, params, a);
					// Copies the request values onto the response so handleLoginResponse can read
					// nickName, thirdPartyId, bindType and ids from one object.
					json.put(StringTables.strings[61], nickName);
					json.put(StringTables.strings[60], thirdPartyId);
					json.put(StringTables.strings[56], bindType);
					json.put(StringTables.strings[41], GameHelp.getCpId(a));
					json.put(StringTables.strings[36], GameHelp.getChannelId(a));
					handleLoginResponse(json);
				} catch (Exception e) {
					// Any exception in the request or in copying values onto the response ends as
					// a 400 bind failure.
					handleLoginResponse(null);
					KarmaLog.logException("GoogleGameServiceActivyt-BindTask:"
							+ e.toString());
				}
			}
		}.start();
		
	}
	
	/**
	 * Success needs outer code 200 and inner status 200. The bind type then picks the follow-up:
	 * strings[131] tracks an event, stores the Facebook id and may start the friend fetch,
	 * strings[73] stores the Google id, and any other type only notifies. notifyBindSuccess
	 * receives the nickname that bindAccount copied onto the response.
	 */
	public static void handleLoginResponse(JSONObject json) {
		if (json != null) {
			int code = json.optInt(StringTables.strings[26]);
			String msg = json.optString(StringTables.strings[27]);
			if (code == 200) { // 接口调用成功
				try {
					JSONObject jobj = new JSONObject(msg);
					int statusCode = jobj.optInt(
							StringTables.strings[213], 0);
					String statusMsg = jobj.optString(
							StringTables.strings[214], "");
					if (statusCode == 200) { // 绑定成功
						String nickName = json.optString(
								StringTables.strings[61], "");
						String bindType = json.optString(
								StringTables.strings[56], "");
						if (!bindType.equals("")) {
							if (bindType
									.equals(StringTables.strings[131])) { // 绑定了Facebook
								EventBean event = new EventBean("AdjustBindFacebook", "");
								AdManager.getInstance().trackEvent(event);
								
								String facebookId = json.optString(
										StringTables.strings[60], "");
								UserManager.getInstance().setFacebookId(facebookId);
								Activity a = PluginManager.getInstance().getActivity();
								if (a != null) {
									// The friend fetch runs only when an activity is current, and
									// uses the newly bound Facebook id.
									FacebookFriendsUtils.fetchFriendsIfEnabled(a, UserManager.getInstance().getUserId(), facebookId);
								}

							} else if (bindType
									.equals(StringTables.strings[73])) {
								
								UserManager
										.getInstance()
										.setGoogleId(json
												.optString(
														StringTables.strings[60],
														""));
							}
						}

						UserManager.getInstance().notifyBindSuccess(nickName);
					} else {
						UserManager.getInstance().notifyBindFailed(statusCode, statusMsg);
					}
				} catch (JSONException e) {
					// Only a malformed inner message reaches this catch, so the failure carries
					// outer code 200 and the raw message.
					UserManager.getInstance().notifyBindFailed(code, msg);
					KarmaLog.logException("LoginUtils-TaskGuestLogin"
							+ e.toString());
				}
			} else { // 接口调用失败
				UserManager.getInstance().notifyBindFailed(code, msg);
			}
		} else { // 接口无法访问
			// A null response, caused by a missing activity, a thrown exception or the request
			// itself, reports 400 with strings[24].
			UserManager.getInstance().notifyBindFailed(400, StringTables.strings[24]);
		}
	}

	/**
	 * Sends the same body as guestLogin, plus the token under strings[19] and without strings[39].
	 * The result goes through handleGuestLoginResult, so a token login ends like a guest login.
	 */
	public static void tokenLogin(final String token)
	{
		System.out.println("ExampleStudio开始Token登录");

		new Thread()
		{
			public void run()
			{
				try
				{
					Activity activity = PluginManager.getInstance().getActivity();
					if (null == activity)
					{
						handleGuestLoginResult(null);
						return;
					}

					String requestUrl = GameHelp.getUserUrl() + StringTables.interfaces[10];
					String launchID = GameHelp.getLaunchId();
					JSONObject json = new JSONObject();
					json.put(StringTables.strings[37], JniInterface.getInstance().getCId());
					json.put(StringTables.strings[38], JniInterface.getInstance().getCSt());
					json.put(StringTables.strings[31], GameHelp.getAppId(activity));
					json.put(StringTables.strings[45], launchID);
					json.put(StringTables.strings[18], GameHelp.getCountryName());
					json.put(StringTables.strings[19], token);
					json.put(StringTables.strings[41], GameHelp.getCpId(activity));
					json.put(StringTables.strings[36], GameHelp.getChannelId(activity));
					json.put(StringTables.strings[211], GameHelp.getCountryCode());
					json.put(StringTables.strings[65], activity.getPackageName());
					json.put(StringTables.strings[67], GameHelp.getLanguage2());
					json.put(StringTables.strings[66], GameHelp.getManufacturer());
					json.put(StringTables.strings[50], GameHelp.getDeviceModel(activity));
					json.put(StringTables.strings[48], GameHelp.getExtraDeviceLabel(activity));
					json.put(StringTables.strings[105], GameHelp.getDeviceLabel(activity));
					json.put(StringTables.strings[64], GameHelp.getSdkVersionString());
					json.put(StringTables.strings[68], GameHelp.getHardware());
					json.put(StringTables.strings[110], GameHelp.getAndroidId2(activity));
					json.put(StringTables.strings[50], GameHelp.getDeviceModel(activity));
					json.put(StringTables.strings[123], GameHelp.getClientLabel());
					json.put("osVersion", GameHelp.getOsVersion(activity));
					String channelExtra = GameHelp.getChannelExtra(activity);
					json.put("adjustId", channelExtra);
					json.put("projectVersion", GameHelp.getVersionName2(activity, false));

					String gameVersion = KarmaSDK.getInstance().getGameVersion();
					// Falls back to the app's version name when the game version is null or empty.
					if (TextUtils.isEmpty(gameVersion))
					{
						gameVersion = GameHelp.getVersionName2(activity, false);
					}
					json.put("gameVersion", gameVersion);
					KarmaLog.logMessage("LoginUtils", "游客登录isLoginV2:" + UserManager.getInstance().isLogin());
					// isNew is sent as 1 only when a user is already logged in; otherwise the key
					// is left out.
					if (UserManager.getInstance().isLogin())
					{
						json.put("isNew", 1);
					}

					JSONObject jsonObject = ConnectionNet.postEncrypted(requestUrl, json, activity);
					// launchID is copied onto a non-null response. A null response reaches the
					// handler, which reports a 400 failure.
					if (jsonObject != null)
						jsonObject.put(StringTables.strings[13], launchID);
					handleGuestLoginResult(jsonObject);
				}
				catch (JSONException e)
				{
					handleGuestLoginResult(null);
					KarmaLog.logException("LoginUtils-TaskTokenLogin" + e.toString());
				}
			}
		}.start();
	}


	public static void guestLogin()
	{
		System.out.println("ExampleStudio开始游客登录");

		new Thread()
		{
			public void run()
			{
				try
				{
					Activity activity = PluginManager.getInstance().getActivity();
					if (null == activity)
					{
						handleGuestLoginResult(null);
						return;
					}

					String requestUrl = GameHelp.getUserUrl() + StringTables.interfaces[11];
					String launchID = GameHelp.getLaunchId();
					JSONObject json = new JSONObject();
					json.put(StringTables.strings[37], JniInterface.getInstance().getCId());
					json.put(StringTables.strings[38], JniInterface.getInstance().getCSt());
					json.put(StringTables.strings[31], GameHelp.getAppId(activity));
					json.put(StringTables.strings[45], launchID);
					json.put(StringTables.strings[18], GameHelp.getCountryName());
					json.put(StringTables.strings[41], GameHelp.getCpId(activity));
					json.put(StringTables.strings[36], GameHelp.getChannelId(activity));
					json.put(StringTables.strings[48], GameHelp.getExtraDeviceLabel(activity));
					json.put(StringTables.strings[50], GameHelp.getDeviceModel(activity));
					json.put(StringTables.strings[105], GameHelp.getDeviceLabel(activity));
					json.put(StringTables.strings[65], activity.getPackageName());
					json.put(StringTables.strings[68], GameHelp.getHardware());
					json.put(StringTables.strings[66], GameHelp.getManufacturer());
					json.put(StringTables.strings[67], GameHelp.getLanguage2());
					json.put(StringTables.strings[211], GameHelp.getCountryCode());
					json.put(StringTables.strings[64], GameHelp.getSdkVersionString());
					// The fixed value strings[134] under strings[39] is sent here and by
					// switchLogin, but not by tokenLogin.
					json.put(StringTables.strings[39], StringTables.strings[134]);
					json.put(StringTables.strings[110], GameHelp.getAndroidId2(activity));
					json.put(StringTables.strings[50], GameHelp.getDeviceModel(activity));
					json.put(StringTables.strings[123], GameHelp.getClientLabel());
					json.put("osVersion", GameHelp.getOsVersion(activity));
					String channelExtra = GameHelp.getChannelExtra(activity);
					json.put("adjustId", channelExtra);
					json.put("projectVersion", GameHelp.getVersionName2(activity, false));

					String gameVersion = KarmaSDK.getInstance().getGameVersion();
					if (TextUtils.isEmpty(gameVersion))
					{
						gameVersion = GameHelp.getVersionName2(activity, false);
					}
					json.put("gameVersion", gameVersion);

					KarmaLog.logMessage("LoginUtils", "Token登录isLoginV2:" + UserManager.getInstance().isLogin());
					if (UserManager.getInstance().isLogin())
						json.put("isNew", 1);
					JSONObject jsonObject = ConnectionNet.postEncrypted(requestUrl, json, activity);
					if (jsonObject != null)
						jsonObject.put(StringTables.strings[13], launchID);
					handleGuestLoginResult(jsonObject);
				}
				catch (JSONException e)
				{
					handleGuestLoginResult(null);
					KarmaLog.logException("LoginUtils-TaskGuestLogin" + e.toString());
				}
			}
		}.start();
	}


	/**
	 * Sends the third-party nickname, id, type and access token, together with the saved uid under
	 * strings[102] as in bindAccount. The result goes to handleTokenLoginResult, which reports
	 * through the switch notifications.
	 */
	public static void switchLogin(final String nickName, final String thirdPartyId, final String thirdPartyType, final String accessToken, final BaseDialogActivity dialogActivity)
	{
		System.out.println("ExampleStudio开始切换登录");

		new Thread()
		{
			public void run()
			{
				try
				{
					Activity activity = PluginManager.getInstance().getActivity();
					if (null == activity)
					{
						handleTokenLoginResult(null);
						return;
					}

					String switchUrl = GameHelp.getUserUrl() + StringTables.interfaces[13];
					JSONObject json = new JSONObject();
					json.put(StringTables.strings[37], JniInterface.getInstance().getCId());
					json.put(StringTables.strings[38], JniInterface.getInstance().getCSt());
					json.put(StringTables.strings[31], GameHelp.getAppId(activity));
					json.put(StringTables.strings[45], GameHelp.getLaunchId());
					json.put(StringTables.strings[18], GameHelp.getCountryName());
					json.put(StringTables.strings[61], nickName);
					json.put(StringTables.strings[60], thirdPartyId);
					json.put(StringTables.strings[56], thirdPartyType);
					json.put(StringTables.strings[59], accessToken);
					json.put(StringTables.strings[41], GameHelp.getCpId(activity));
					json.put(StringTables.strings[36], GameHelp.getChannelId(activity));
					json.put(StringTables.strings[64], GameHelp.getSdkVersionString());
					json.put(StringTables.strings[39], StringTables.strings[134]);
					json.put(StringTables.strings[105], GameHelp.getDeviceLabel(activity));
					json.put(StringTables.strings[110], GameHelp.getAndroidId2(activity));
					json.put(StringTables.strings[50], GameHelp.getDeviceModel(activity));
					json.put(StringTables.strings[123], GameHelp.getClientLabel());
					json.put(StringTables.strings[102], GameUtils.getDefaultPref(activity, StringTables.strings[12]));
					json.put("osVersion", GameHelp.getOsVersion(activity));
					String channelExtra = GameHelp.getChannelExtra(activity);
					json.put("adjustId", channelExtra);
					KarmaLog.logMessage("LoginUtils", "切换登录isLoginV2:" + UserManager.getInstance().isLogin());

					String gameVersion = KarmaSDK.getInstance().getGameVersion();
					if (TextUtils.isEmpty(gameVersion))
					{
						gameVersion = GameHelp.getVersionName2(activity, false);
					}
					json.put("gameVersion", gameVersion);

					// Unlike guestLogin and tokenLogin, the isNew flag here follows
					// UserManager.isNew() rather than isLogin().
					if (UserManager.getInstance().isNew())
					{
						json.put("isNew", 1);
					}

					JSONObject jsonObject = ConnectionNet.postEncrypted(switchUrl, json, activity);
					handleTokenLoginResult(jsonObject);
				}
				catch (JSONException e)
				{
					KarmaLog.logException(e.toString());
					handleTokenLoginResult(null);
				}
			}
		}.start();
	}


	/**
	 * Reads the outer code and message, then the inner status (strings[213]), error text
	 * (strings[214]) and encrypted payload (strings[157]). The payload is decrypted before the
	 * status is checked, so decryption runs on failures as well. Success needs non-empty user
	 * info, a non-empty uid and an account that differs from the current user id; every failure
	 * goes to notifySwitchFail.
	 */
	public static void handleTokenLoginResult(JSONObject jsonObject)
	{
		if (jsonObject != null)
		{
			int code = jsonObject.optInt(StringTables.strings[26]);
			String desc = jsonObject.optString(StringTables.strings[27]);
			if (code == 200)
			{
				try
				{
					JSONObject jsonData = new JSONObject(desc);
					int flag = jsonData.optInt(StringTables.strings[213], 0);
					String errorMsg = jsonData.optString(StringTables.strings[214], "");
					String encryptedData = jsonData.optString(StringTables.strings[157], "");
					String data = ConnectionNet.decryptResponse(encryptedData);
					if (flag == 200)
					{
						jsonData = new JSONObject(data);
						String userInfo = jsonData.optString(StringTables.strings[19], "");
						String advData = jsonData.optString(StringTables.strings[219], "");

						if (userInfo.equals(""))
						{
							// Empty user info fails with the inner status and its error text.
							UserManager.getInstance().notifySwitchFail(flag, errorMsg);
							return;
						}

						JSONObject jdata = new JSONObject(userInfo);

						// uid and account come from different keys. uid is saved in preferences
						// and reported, while account becomes UserManager's user id.
						String uid = jdata.optString(StringTables.strings[102], "");
						String account = jdata.optString(StringTables.strings[21], "");
						String timeStamp = jdata.optString("timestamp", "");
						String sign = jdata.optString("sign", "");

						String extraInfo = jsonData.optString(StringTables.strings[20], "");
						String cSubIdInfo = "";
						if (!TextUtils.isEmpty(extraInfo))
						{
							JSONObject extra = new JSONObject(extraInfo);
							// Any non-empty extra info must be valid JSON; otherwise the catch
							// below reports the failure.
							cSubIdInfo = extra.optString("ptUserId", "");
						}

						if (uid.equals(""))
						{
							// A missing uid fails with the outer code and raw message, unlike the
							// empty user info case above, which uses the inner status.
							UserManager.getInstance().notifySwitchFail(code, desc);
							return;
						}
						else
						{
							// The uid preference is written before the same-account check, so a
							// switch rejected below still updates it. For example, uid U is stored
							// as strings[12] + strings[4] + U.
							GameUtils.putDefaultPrefs(PluginManager.getInstance().getActivity(), new String[] {
								StringTables.strings[12] + StringTables.strings[4] + uid
							});
						}

						if (UserManager.getInstance().getUserId().equals(account))
						{
							// Switching to the account that is already logged in fails with 1099
							// and the inner error text.
							UserManager.getInstance().notifySwitchFail(1099, errorMsg);
						}
						else
						{
							String switchStr = jsonData.optString(StringTables.strings[311], "");
							if (!switchStr.isEmpty())
							{
								// A malformed switch string throws into the catch below. The login
								// then fails after the uid preference is already written, but
								// before setUserId and onLoginResult.
								JSONObject object = new JSONObject(switchStr);
								boolean afd = object.optBoolean(StringTables.strings[312], false);
								if (afd)
								{
									EventBean eb = new EventBean(StringTables.strings[136], "");
									AdManager.getInstance().trackEvent(eb);
								}
								boolean k = object.optBoolean(StringTables.strings[313], false);
								if (k)
								{
									EventBean eb = new EventBean(StringTables.strings[137], "");
									AdManager.getInstance().trackEvent(eb);
								}
							}

							// setUserId runs before onLoginResult, which receives strings[10] as
							// its first argument where the guest handler passes strings[6]. No
							// applySwitches call follows a switch.
							UserManager.getInstance().setUserId(account);
							UserManager.getInstance().onLoginResult(StringTables.strings[10], uid, account, advData, sign, timeStamp, cSubIdInfo);
						}
					}
					else
					{
						UserManager.getInstance().notifySwitchFail(flag, errorMsg);
					}
				}
				catch (JSONException e)
				{
					KarmaLog.logException("LoginUtils-TaskTokenLogin" + e.toString());
					UserManager.getInstance().notifySwitchFail(code, desc);
				}
			}
			else
			{
				UserManager.getInstance().notifySwitchFail(code, desc);
			}
		}
		else
		{
			UserManager.getInstance().notifySwitchFail(400, StringTables.strings[24]);
		}
	}

	/**
	 * This handles the same two-level envelope as handleTokenLoginResult, and failures go to
	 * notifyLoginFailed. On success, the steps run in order: switch events, uid preference, login
	 * info, and then applySwitches.
	 */
	public static void handleGuestLoginResult(JSONObject jsonObject)
	{
		if (jsonObject != null)
		{
			int code = jsonObject.optInt(StringTables.strings[26]);
			String desc = jsonObject.optString(StringTables.strings[27]);
			if (code == 200)
			{
				try
				{
					JSONObject jsonData = new JSONObject(desc);
					int flag = jsonData.optInt(StringTables.strings[213], 0);
					String errorMsg = jsonData.optString(StringTables.strings[214], "");
					String encryptedData = jsonData.optString(StringTables.strings[157], "");
					String data = ConnectionNet.decryptResponse(encryptedData);
					if (flag == 200)
					{
						// jsonData is replaced by the decrypted payload, so user info, the switch
						// string, extra info and abtestInfo are all read from it.
						jsonData = new JSONObject(data);
						String userInfo = jsonData.optString(StringTables.strings[19], "");
						String advData = jsonData.optString(StringTables.strings[219], "");

						if (userInfo.equals(""))
						{
							UserManager.getInstance().notifyLoginFailed(flag, errorMsg);
							return;
						}

						JSONObject jdata = new JSONObject(userInfo);

						String uid = jdata.optString(StringTables.strings[102], "");
						String account = jdata.optString(StringTables.strings[21], "");
						String timeStamp = jdata.optString("timestamp", "");
						String sign = jdata.optString("sign", "");

						String extraInfo = jsonData.optString(StringTables.strings[20], "");
						String cSubIdInfo = "";
						if (!TextUtils.isEmpty(extraInfo))
						{
							JSONObject extra = new JSONObject(extraInfo);
							cSubIdInfo = extra.optString("ptUserId", "");
						}

						if (uid.equals(""))
						{
							// A missing uid reports the inner status here, whereas
							// handleTokenLoginResult reports the outer code in this case.
							UserManager.getInstance().notifyLoginFailed(flag, errorMsg);
							return;
						}

						String switchStr = jsonData.optString(StringTables.strings[311], "");
						if (!switchStr.isEmpty())
						{
							// A malformed switch string throws before the uid preference or
							// setUserId is written, so the failed login stores nothing.
							JSONObject object = new JSONObject(switchStr);
							boolean afd = object.optBoolean(StringTables.strings[312], false);
							if (afd)
							{
								EventBean eb = new EventBean(StringTables.strings[136], "");
								AdManager.getInstance().trackEvent(eb);
							}
							boolean k = object.optBoolean(StringTables.strings[313], false);
							if (k)
							{
								EventBean eb = new EventBean(StringTables.strings[137], "");
								AdManager.getInstance().trackEvent(eb);
							}
						}

						GameUtils.putDefaultPrefs(PluginManager.getInstance().getActivity(), new String[] {
							StringTables.strings[12] + StringTables.strings[4] + uid
						});

						UserManager.getInstance().setUserId(account);
						UserManager.getInstance().onLoginResult(StringTables.strings[6], uid, account, advData, sign, timeStamp, cSubIdInfo);

						// abtestInfo defaults to an empty array, so applySwitches still applies
						// its defaults when the key is missing.
						String abtTestInfo = jsonData.optString("abtestInfo", "[]");
						applySwitches(abtTestInfo);
					}
					else
					{
						UserManager.getInstance().notifyLoginFailed(flag, errorMsg);
					}
				}
				catch (JSONException e)
				{
					// A malformed inner message, payload, user info or extra info fails with outer
					// code 200 and the raw message.
					UserManager.getInstance().notifyLoginFailed(code, desc);
					KarmaLog.logException("LoginUtils-TaskGuestLogin" + e.toString());
				}
			}
			else
			{
				UserManager.getInstance().notifyLoginFailed(code, desc);
			}
		}
		else
		{
			UserManager.getInstance().notifyLoginFailed(400, StringTables.strings[24]);
		}
	}

	// Applies the feature switches sent with the login response; a parse error stops at the failing entry.
	public static void applySwitches(String abtTestInfo)
	{
		// These flags record whether AndMopub and AndNewPush arrived, so their defaults can be
		// applied after the loop.
		boolean hasReceiveMopubSwitch = false;
		boolean hasReceiveNewPush = false;
		try
		{
			JSONArray jsonArray = new JSONArray(abtTestInfo);
			KarmaLog.logMessage("LoginUtils", "优化开关个数" + jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject object = jsonArray.getJSONObject(i);
				String key = object.optString("key", "");
				String value = object.optString("value", "");
				// Keys not listed here are ignored. The five boolean flags from AndFBList to
				// AndGPRealProfile are only ever turned on here; "false" or any other value keeps
				// the previous setting.
				switch (key)
				{
				case "AndFBList":
					if (value.equals("true"))
					{
						KarmaSDK.getInstance().setFbListSwitch(true);
					}
					break;
				case "AndFBShare":
					if (value.equals("true"))
					{
						KarmaSDK.getInstance().setFbShareSwitch(true);
					}
					break;
				case "AndMessengerShare":
					if (value.equals("true"))
					{
						KarmaSDK.getInstance().setMessengerShareSwitch(true);
					}
					break;
				case "AndFaq":
					if (value.equals("true"))
					{
						KarmaLog.logMessage("LoginUtils", "设置FAq开关为开");
						CsManager.getInstance().setOpen(true);
						KarmaLog.logMessage("LoginUtils", "设置FAq开关为开" + CsManager.getInstance().isOpen());
					}
					break;
				case "AndGPRealProfile":
					if (value.equals("true"))
					{
						KarmaSDK.getInstance().setGPRealProfile(true);
					}
					break;
				case "AndMopub":
					hasReceiveMopubSwitch = true;
					syncMopubSwitch(value);
					break;
				case "AndGPRetryTimes":
					// For example, "3" sets three retries, while a non-numeric value throws and
					// skips every later entry; the defaults below still run.
					int retryTimesCount = Integer.valueOf(value);
					KarmaSDK.getInstance().setGPRetryTimes(retryTimesCount);
					break;
				case "AndGPRetryInterval":
					int retryInterval = Integer.valueOf(value);
					KarmaSDK.getInstance().setGPRetryInterval(retryInterval);
					break;
				case "AndNewPush":
					hasReceiveNewPush = true;
					// Unlike the flags above, AndNewPush is set both ways, so any value other than
					// "true" turns local push off.
					if (value.equals("true"))
					{
						KarmaSDK.getInstance().setbYLocalPush(true);
					}
					else
					{
						KarmaSDK.getInstance().setbYLocalPush(false);
					}
					KarmaLog.logMessage("LoginUtils", "优化开关新推送设置为" + KarmaSDK.getInstance().isbYLocalPush());
					break;
				}

			}
		}
		catch (Exception e)
		{
			KarmaLog.logException(e.toString());
		}

		// Runs even after a parse error. A missing AndMopub is treated as off through
		// syncMopubSwitch(""), and a missing AndNewPush turns local push off.
		if (!hasReceiveMopubSwitch)
		{
			syncMopubSwitch("");
		}
		if (!hasReceiveNewPush)
		{
			KarmaSDK.getInstance().setbYLocalPush(false);
		}

		// Runs after every switch has been applied, on each successful guest or token login.
		OrderUtils.checkUnConsumeItems();
	}

	/**
	 * Does nothing without an SDKSwitchListener. "true" reports "1" and starts Mopub
	 * initialization on the current activity. Any other value, including the "" default from
	 * applySwitches, reports "0"; when a Mopub init callback is set, it also answers that callback
	 * with "-1" and logs an init event with result -1.
	 */
	public static void syncMopubSwitch(String value)
	{
		try
		{
			SDKSwitchListener listener = KarmaSDK.getInstance().getSDKSwitchListener();
			if (listener != null)
			{
				if (value.equals("true"))
				{
					System.out.println("LoginUtilsmopub开关为开");
					listener.mopubSwitch("1");
					Activity activity = PluginManager.getInstance().getActivity();
					if (activity != null)
					{
						initMopubSdk(activity);
					}
				}
				else
				{
					System.out.println("LoginUtilsmopub开关为关");
					listener.mopubSwitch("0");
					if (KarmaSDK.getInstance().getMopubInitCB() != null)
					{
						KarmaSDK.getInstance().getMopubInitCB().onInitResult("-1");
						JsonObject eventData = new JsonObject();
						eventData.addProperty("sdkver", GameHelp.getSdkVersionString());
						eventData.addProperty("result", "-1");
						Activity activity = PluginManager.getInstance().getActivity();
						if (activity != null)
						{
							GameUtils.reportEvent(activity, "reward_video_mopub_init", "460010", "mopubVideoAD", eventData.toString());
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			KarmaLog.logException("syncMopubSwitch-" + e.toString());
		}
	}

	/**
	 * Runs on the activity's UI thread and calls the static initMopub(Activity) of a class found
	 * by name at run time. A missing class or method, or a failing call, is only logged.
	 */
	public static void initMopubSdk(final Activity activity)
	{
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Class<?> mopubClass = GameUtils.loadClass("com.jaltevia.ad.imply.Mopub");
						if (mopubClass != null)
						{
							Method method = mopubClass.getMethod("initMopub", Activity.class);
							if (method != null)
							{
								method.invoke(null, activity);
							}
						}
					}
					catch (Exception e)
					{
						KarmaLog.logException("initMopubSDK()" + e.toString());
					}
				}
			});
		}
	}
}
