package com.jaltevia.user.login;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.ad.core.AdManager;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.StringTables;
import com.jaltevia.user.manager.PluginManager;
import com.jaltevia.user.manager.UserManager;
import com.jaltevia.user.view.BaseDialogActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
	
	/**
	 * Sends the bind request on a new thread and always ends in handleLoginResponse, so the
	 * UserManager bind callback fires once per call, even when no activity is current or the
	 * request throws.
	 */
	public static void bindAccount(final String openId, final String token, final String name, final String bindType, BaseDialogActivity activity) {
		System.out.println("ExampleGame开始绑定");
		new Thread() {
			@Override
			public void run() {
				try {
					Activity a = PluginManager.getInstance().getActivity();
					// With no current activity, nothing is sent and the bind fails with code 400.
					if (a == null) {
						handleLoginResponse(null);
						return;
					}

					String url = GameHelp.getUserUrl() + StringTables.interfaces[12];
					JSONObject params = new JSONObject();
					params.put(StringTables.strings[37], JniInterface.getInstance().getCId());
					params.put(StringTables.strings[38], JniInterface.getInstance().getCSt());
					params.put(StringTables.strings[31], GameHelp.getAppId((Context) a));
					params.put(StringTables.strings[45], GameHelp.getLaunchId());
					params.put(StringTables.strings[18], GameHelp.getCountryName());
					params.put(StringTables.strings[56], bindType);
					params.put(StringTables.strings[61], openId);
					params.put(StringTables.strings[60], token);
					params.put(StringTables.strings[102], GameUtils.getDefaultPref(a, StringTables.strings[12]));
					params.put(StringTables.strings[59], name);
					params.put(StringTables.strings[36], GameHelp.getChannelId((Context) a));
					params.put(StringTables.strings[41], GameHelp.getCpId(a));
					JSONObject json = ConnectionNet.postEncrypted(url, params, a);
					// Copies the request values onto the response so handleLoginResponse can read
					// openId, token, bindType and ids from one object.
					json.put(StringTables.strings[61], openId);
					json.put(StringTables.strings[60], token);
					json.put(StringTables.strings[56], bindType);
					json.put(StringTables.strings[41], GameHelp.getCpId(a));
					json.put(StringTables.strings[36], GameHelp.getChannelId((Context) a));
					handleLoginResponse(json);
				} catch (Exception e) {
					handleLoginResponse(null);
					KarmaLog.logException("GoogleGameServiceActivyt-BindTask:"
							+ e.toString());
				}
			}
		}.start();
		
	}
	
	/**
	 * Success needs two checks: the outer code is the call status, and the message text is a JSON
	 * body with its own status. A null json means the server could not be reached (400).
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
						String openId = json.optString(
								StringTables.strings[61], "");
						String bindType = json.optString(
								StringTables.strings[56], "");
						// An empty bind type skips the type-specific token handling but still
						// counts as a successful bind.
						if (!bindType.equals("")) {
							if (bindType
									.equals(StringTables.strings[131])) { // 绑定了Facebook
								EventBean event = new EventBean("AdjustBindFacebook", "");
								AdManager.getInstance().trackEvent(event);
								
								String tk = json.optString(
										StringTables.strings[60], "");
								UserManager.getInstance().setFacebookId(tk);
								Activity a = PluginManager.getInstance().getActivity();
								if (a != null) {
									// The friend fetch runs only when an activity is current, and
									// uses the newly bound token.
									FacebookFriendsUtils.fetchFriendsIfEnabled(a, UserManager.getInstance().getUserId(), tk);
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

						UserManager.getInstance().notifyBindSuccess(openId);
					} else {
						UserManager.getInstance().notifyBindFailed(statusCode, statusMsg);
					}
				} catch (JSONException e) {
					// If the body cannot be parsed, the failure carries the outer code (200) and
					// the raw message text.
					UserManager.getInstance().notifyBindFailed(code, msg);
					KarmaLog.logException("LoginUtils-TaskGuestLogin"
							+ e.toString());
				}
			} else { // 接口调用失败
				UserManager.getInstance().notifyBindFailed(code, msg);
			}
		} else { // 接口无法访问
			UserManager.getInstance().notifyBindFailed(400, StringTables.strings[24]);
		}
	}
}
