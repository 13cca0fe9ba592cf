/*
 * Eager singleton that keeps the signed-in user's ids, session flags and the result callbacks for
 * pay, login, bind, unbind and switch. It delivers every result on the UI thread of
 * PluginManager's activity, and each notify method does nothing when that activity is null.
 * onLoginResult turns a successful response into a LoginResult. It parses the bound third-party
 * list to set the Google and Facebook flags and ids, then routes by message tag to login, switch
 * or bind success. onFailure routes failures by the same tags. The login, bind, unbind and switch
 * notifiers call their callback without a null check, so the matching setter must run first. In a
 * pay flow, setPayCallback empties the activity list, the pay screens register through
 * addActivity, and each notifyPay method finishes them before posting the result.
 */
package com.jaltevia.user.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltevia.bean.LoginResult;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.SwitchUserCB;
import com.jaltevia.callback.UnbindThirdCB;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.JsonKeySorter;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.StringTables;
import com.jaltevia.user.login.FacebookFriendsUtils;
import com.jaltevia.user.login.OrderUtils;

import java.util.ArrayList;
import java.util.List;

public class UserManager {
	private static UserManager instance = new UserManager();

	private String userId = "";
	private String googleId = "";
	private String facebookId = "";
	private PayCB payCallback = null;
	private LoginCB loginCallback = null;
	
	private BindThirdCB bindCallback = null;
	private UnbindThirdCB unbindCallback = null;
	private SwitchUserCB switchCallback = null;
	/**
	 * Activities opened during a pay flow. closeActivities finishes and removes them, while
	 * setPayCallback drops them without finishing.
	 */
	private List<Activity> activityStack = new ArrayList<Activity>();
	private boolean isAutoLogin = false;
	private boolean isSdkInitialized = false;

	/**
	 * A value of 1 makes a successful switch fetch the Facebook friend list. It defaults to 0.
	 */
	private int loginType = 0;
	// Whether the logins and the switches go the V2 way (deviceLoginV2 / switchThirdUserV2): their
	// requests then carry isNew.
	private boolean isLogin = false;
	private boolean isNew = false;

	/**
	 * 点击登录的渠道：1：fb
	 */
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public boolean isSdkInitialized() {
		return isSdkInitialized;
	}

	public void setSdkInitialized(boolean isSdkInitialized) {
		this.isSdkInitialized = isSdkInitialized;
	}

	public static UserManager getInstance() {
		return instance;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void setGoogleId(String googleId) {
		this.googleId = googleId;
	}

	public String getGoogleId() {
		return googleId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getFacebookId() {
		return facebookId;
	}
	
	public void notifyPaySuccess(final String payInfo){
		// Activities are closed on the caller's thread before the result is posted. The callback
		// is read when the Runnable runs, so clearing it first means the result is dropped and
		// only the activities close.
		closeActivities();
		if(PluginManager.getInstance().getActivity() != null){
			PluginManager.getInstance().getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run(){
					if(payCallback != null){
						payCallback.onPaySuccess(payInfo);
					}
				}
			});
		}
	}
	
	public void notifyPayFail(){
		closeActivities();
		if(PluginManager.getInstance().getActivity() != null){
			PluginManager.getInstance().getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run(){
					if(payCallback != null){
						payCallback.onPayFail();
					}
				}
			});
		}
		
	}
	
	public void notifyPayCancel(){
		closeActivities();
		if(PluginManager.getInstance().getActivity() != null){
			PluginManager.getInstance().getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run(){
					if(payCallback != null){
						payCallback.onPayCancel();
					}
				}
			});
		}
	}
	
	public void closeActivities(){
		// Walks from the end and removes each entry, so the list always ends empty. For example,
		// [A, B] finishes B and then A. Null entries and activities that are already finishing are
		// removed without calling finish.
		if(activityStack == null || activityStack.isEmpty()){
			return;
		}else{
			for(int i = activityStack.size() - 1; i >= 0; i--){
				Activity activity = activityStack.remove(i);
				if(activity != null && !activity.isFinishing()){
					activity.finish();
				}
			}
		}
	}
	
	
	public void setPayCallback(PayCB payCallback){
		// Pay activities from an earlier flow stop being tracked but are not finished.
		activityStack.clear();
		this.payCallback = payCallback;
	}

	/**
	 * Ends a pay flow that could not go on without a result: its activities are finished and its
	 * callback dropped.
	 */
	public void clearPayState(){
		closeActivities();
		payCallback = null;
	}

	public void setLoginCallback(LoginCB loginCallback){
		this.loginCallback = loginCallback;
	}
	
	public void notifyLoginFailed(final int code, final String desc) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("Karmasgame登录失败：" + code + ","+ desc);
					// The description has special characters stripped and is cut to 500
					// characters, and a null becomes "". Bind, unbind and switch failures pass the
					// description unchanged.
					String newDesc = JsonKeySorter.stripSpecialChars(desc);
					if(newDesc != null){
						if(newDesc.length() > 500){
							newDesc = newDesc.substring(0, 500);
						}
					}else{
						newDesc = "";
					}
					loginCallback.onLoginFailed(code, newDesc);
				}
			});
		}
	}
	
	public void notifyLoginSuccess(final LoginResult data) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("Karmasgame登录成功");
					// applyFacebookNickName changes the result in place before handing it over.
					loginCallback.onLoginSuccess(applyFacebookNickName(data));
				}
			});
		}
	}
	
	public LoginResult applyFacebookNickName(LoginResult result){
		// A result bound to Facebook with an empty nickname gets "." instead, so such a result
		// never carries an empty nickname. Unbound results are left as they are.
		if(result.isHasBindFacebook()){
			if(TextUtils.isEmpty(result.getFacebookNickName())){
				result.setFacebookNickName(".");
			}
		}
		return result;
	}
	
	public void setBindCallback(BindThirdCB bindCallback){
		this.bindCallback = bindCallback;
	}
	
	public void notifyBindSuccess(final String bindId) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("Karmasgame绑定成功");
					String temp = bindId;
					// A null or empty bind id is replaced by ".".
					if(TextUtils.isEmpty(temp)){
						temp = ".";
					}
					bindCallback.onBindSuccess(temp);
				}
			});
		}
	}
	public void notifyBindFailed(final int code, final String desc) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("Karmasgame绑定失败：" + code + ","+ desc);
					bindCallback.onBindFailed(code, desc);
				}
			});
		}
	}
	
	public void notifyUnbindSuccess() {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("Karmasgame解绑成功");
					unbindCallback.onUnbindSuccess();
				}
			});
		}
	}
	public void notifyUnbindFailed(final int code, final String desc) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("Karmasgame解绑失败：" + code + ","+ desc);
					unbindCallback.onUnbindFailed(code, desc);
				}
			});
		}
	}
	
	public void setUnbindCallback(UnbindThirdCB unbindCallback){
		this.unbindCallback = unbindCallback;
	}
	
	public void setSwitchCallback(SwitchUserCB switchCallback){
		this.switchCallback = switchCallback;
	}
	
	/**
	 * 通知用户切换成功，返回切换后的用户信息
	 */
	public void notifySwitchSuccess(final LoginResult data) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("Karmasgame切换成功");
					switchCallback.onSwitchSuccess(applyFacebookNickName(data));
				}
			});
		}
	}

	/**
	 * 通知用户切换失败，返回失败信息
	 */
	public void notifySwitchFail(final int code, final String desc) {
		if (PluginManager.getInstance().getActivity() != null) {
			PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("Karmasgame切换失败：" + code + ","+ desc);
					switchCallback.onSwitchFail(code, desc);
				}
			});
		}
	}
	
	
	public void addActivity(Activity activity){
		activityStack.add(activity);
	}

	
	public void handleResult(String pluginName, boolean debug, Bundle data,
			int errorCode, String msg) {
		// In debug mode the failure is dropped entirely. Otherwise the message is cleaned and
		// pluginName is used as the message tag for onFailure.
		if (!debug) {
			msg = JsonKeySorter.stripSpecialChars(msg);
			onFailure(pluginName, errorCode, msg);
		}
	}
	
	
	
	public void onLoginResult(String messageTag, final String token,
			String channelUserId, String channelExtend, String sign,
			String timestamp, String ptUserId) {
		final Activity activity = PluginManager.getInstance().getActivity();
		// With no activity, no state changes and no callback fires.
		if (activity == null) {
			return;
		}
		String channelId = GameHelp.getChannelId(PluginManager.getInstance().getActivity());
		// Channel id and channel user id are joined as strings, for example "12" + "345" gives
		// "12345".
		String userId = channelId + channelUserId;
		LoginResult data = new LoginResult();
		data.setUserId(userId);
		data.setToken(token);
		data.setChannelId(channelId);
		data.setChannelAction(GameHelp.getSpecialName2());
		data.setExtInfo(GameHelp.getAndroidId2(PluginManager.getInstance().getActivity()));
		data.setPtUserId(ptUserId);
		data.setTimestamp(timestamp);
		data.setSign(sign);

		JsonParser parse = new JsonParser();

		// channelExtend must be JSON array text, because getAsJsonArray throws for any other JSON
		// value.
		JsonArray thirdPartyArray = parse.parse(channelExtend)
				.getAsJsonArray();

		if (thirdPartyArray != null) {
			if (thirdPartyArray.size() != 0) {
				KarmaLog.logMessage("CallbackHisoka", "已绑定第三方"
						+ thirdPartyArray.size());
				for (int i = 0; i < thirdPartyArray.size(); i++) {
					JsonObject object = thirdPartyArray.get(i)
							.getAsJsonObject();
					if (object == null) {
						continue;
					}
					// The type codes compared below are the same table entries that
					// PluginManager.unbindThirdParty sends for types 0 and 1. Entries without the
					// type key are skipped.
					JsonElement element = object
							.get(StringTables.strings[56]);
					if (element == null) {
						continue;
					}
					String typeCode = element.getAsString();
					if (typeCode.equals(StringTables.strings[73])) {
						data.setHasBindGoogle(true);
						element = object.get(StringTables.strings[61]);
						if (element != null) {
							data.setGoogleNickName(element
									.getAsString());
						}
						element = object
								.get(StringTables.strings[60]);
						if (element != null) {
							// This writes the googleId field, not just data. A later entry of the
							// same type overwrites it.
							googleId = element.getAsString();
							KarmaLog.logMessage("CallbackHisoka",
									"已绑定google:" + googleId);
						}

					} else if (typeCode.equals(StringTables.strings[131])) {
						data.setHasBindFacebook(true);
						element = object.get(StringTables.strings[61]);
						if (element != null) {
							data.setFacebookNickName(element
									.getAsString());
						}
						element = object
								.get(StringTables.strings[60]);
						if (element != null) {
							facebookId = element.getAsString();
							KarmaLog.logMessage("CallbackHisoka",
									"已绑定fb:" + facebookId);
						}
					}

				}
			}
		} else {
			KarmaLog.logMessage("CallbackHisoka", "未绑定第三方");
		}

		// Ids from an earlier session are cleared when this response shows no binding, so getters
		// never return a stale id.
		if (!data.isHasBindFacebook()) {
			facebookId = "";
		}
		if (!data.isHasBindGoogle()) {
			googleId = "";
		}

		// The price list is prepared before any success callback is posted.
		OrderUtils.initGooglePriceList();

		// The message tag decides which callback fires. An unknown tag still updates the ids but
		// notifies no one.
		if (messageTag
				.equals(StringTables.strings[6])) {
			notifyLoginSuccess(data);
		} else if (messageTag
				.equals(StringTables.strings[10])) {
			notifySwitchSuccess(data);
			if (loginType == 1) {
				KarmaLog.logMessage("CallbackHisoka", "当前切换的是fb，即将处理好友列表");
				// Passes the userId field, set through setUserId, rather than the channel-prefixed
				// id built above.
				FacebookFriendsUtils.fetchFriendsIfEnabled(activity,
						this.userId,
						facebookId);
			} else {
				KarmaLog.logMessage("CallbackHisoka", "当前切换的不是fb，不用处理好友列表");
			}
		} else if (messageTag
				.equals(StringTables.strings[7])) {
			// Bind success always reports the fixed text "bind success" here.
			notifyBindSuccess("bind success");
		}

	}

	public void onFailure(String messageTag, int errorCode, String msg) {
		// Failures with an unknown tag are ignored.
		if (messageTag.equals(StringTables.strings[6])) {
			notifyLoginFailed(errorCode, msg);
		} else if (messageTag.equals(StringTables.strings[10])) {
			notifySwitchFail(errorCode, msg);
		} else if (messageTag.equals(StringTables.strings[7])) {
			notifyBindFailed(errorCode, msg);
		}
	}
}
