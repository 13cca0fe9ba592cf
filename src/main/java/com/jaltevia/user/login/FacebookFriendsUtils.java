/*
 * Fetches the logged-in user's friend list from the user server, and syncs the player's Facebook
 * friends up to that server. On the query path, queryFriends checks its inputs and sends a signed
 * GET on a new thread. handleQueryResponse unwraps the outer transport code and the inner status
 * and builds FacebookFriendsBean objects, and dispatchResult hands them to the stored callback on
 * the UI thread; onQueryError repeats a failed transport once. On the sync path,
 * fetchFriendsIfEnabled starts a Facebook query through reflection and parseFriendList normalizes
 * and saves the returned list. publishFriendList pairs that list with the player's own name and
 * icon, and submitFriendsToServer posts it, with handleSubmitResponse and retrySubmit recording
 * success or retrying. All state is static, so a new query replaces the activity and callback of
 * one still running, and both paths use one key scheme in the KarmaFb_Friends preferences.
 */
package com.jaltevia.user.login;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.bean.FacebookFriendsBean;
import com.jaltevia.callback.FacebookFriendsCB;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.Digests;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTables;
import com.jaltevia.user.manager.PluginManager;
import com.jaltevia.user.manager.UserManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFriendsUtils {
	
	/**
	 * Activity from the latest queryFriends call, which onQueryError reuses with callback to
	 * repeat the query.
	 */
	private static Activity activity = null;
	/**
	 * Callback from the latest queryFriends call. dispatchResult reads it only when its UI
	 * runnable runs, so a newer query also receives any result still pending from an older one.
	 */
	private static FacebookFriendsCB callback = null;
	private static FacebookFriendsUtils _this = new FacebookFriendsUtils();
	/**
	 * Counts submit retries across all submissions. Only retrySubmit changes it, and it returns to
	 * 0 only after passing 3.
	 */
	private static int submitTryCount = 0;
	/**
	 * Counts failed transports for the current query. It returns to 0 whenever a result reaches a
	 * non-null callback.
	 */
	private static int failCount = 0;
	
	/**
	 * Reports a begin event, then checks its inputs in order. A null activity, a null mDataBean or
	 * an empty user id each fail with code 400 through dispatchResult, and the request itself runs
	 * on a new thread.
	 */
	public static void queryFriends(Activity a, FacebookFriendsCB cb) {
		GameUtils.reportEvent(a, "sdk_query_user_friends_begin", null, "sdk_user_friends", "");
		// The callback is stored before the null check, so passing null returns with no result and
		// also clears the callback of any query still running.
		callback = cb;
		if (callback == null)
			return;
		
		activity = a;
		if (activity == null) {
			dispatchResult(null, null, 400, "Activity is null");
			return;
		}
		
		if (KarmaSDK.getInstance().mDataBean == null) {
			dispatchResult(null, null, 400, "game not submitData");
			return;
		}

		final String uid = UserManager.getInstance().getUserId();
		if (uid.equals("")) {
			dispatchResult(null, null, 400, "not login");
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				try {
					// Parameters are appended as key=value& pairs, and the last one, the
					// signature, has no trailing ampersand.
					String url = GameHelp.getUserUrl() + "api/v1/third/getMyFriends?";
					StringBuffer sb = new StringBuffer();

					String timeStamp = GameHelp.getCurrentTimeMillisString();
					String appId = GameHelp.getAppId(null);
					String channelId = GameHelp.getChannelId(null);
					String cpId = GameHelp.getCpId(null);
					sb.append(StringTables.strings[31] + "=" + appId + "&");
					sb.append(StringTables.strings[36] + "=" + channelId + "&");
					sb.append(StringTables.strings[41] + "=" + cpId + "&");
					sb.append("pf=0&");
					sb.append(StringTables.strings[109] + "=" + timeStamp + "&");
					// This parameter carries mDataBean's user id, while the UserManager uid read
					// above is only attached to the response.
					sb.append(StringTables.strings[21] + "=" + KarmaSDK.getInstance().mDataBean.getUserId() + "&");
					// Joins timestamp, cpId, appId, channelId and the friend key with underscores,
					// in that order; for example T, C, A, H and K give "T_C_A_H_K".
					// submitFriendsToServer signs its body the same way.
					String check = String.format("%s_%s_%s_%s_%s", timeStamp, cpId, appId, channelId, GameHelp.getFbFriendKey());
					sb.append(StringTables.strings[150] + "=" + Digests.digestHex(check));
					JSONObject jo = ConnectionNet.get(url + sb.toString(), activity);
					// Attaching the uid read before the thread started lets handleQueryResponse
					// drop the response if the logged-in user has changed in the meantime.
					jo.put(StringTables.strings[21], uid);
					FacebookFriendsUtils.handleQueryResponse(jo);
				} catch (Exception e) {
					// Any exception in this block, whether from the request or from writing to its
					// result, ends as a 400 failure through handleQueryResponse(null).
					handleQueryResponse(null);
					KarmaLog.logException("queryFbList:" + e.toString());
				}
			}
		}.start();						
	}
	
	/**
	 * Unwraps two levels. The outer code (strings[26]) and message (strings[27]) come from the
	 * transport, and the message is then parsed as JSON carrying its own status (strings[213]),
	 * msg and data. The friend list is built only when both levels are 200.
	 */
	public static void handleQueryResponse(JSONObject json) {
		if (json != null) {
			int code = json.optInt(StringTables.strings[26]);
			String msg = json.optString(StringTables.strings[27]);
			String uid = json.optString(StringTables.strings[21]);
			
			// A response whose attached uid no longer matches the current user gets no callback
			// and no end event.
			if (UserManager.getInstance().getUserId().equals(uid)) {
				if (code == 200) {
					try {
						JSONObject replyObj = new JSONObject(msg);
						int statusCode = replyObj.optInt(StringTables.strings[213], 0);
						String statusMsg = replyObj.optString("msg", "");
						if (statusCode == 200) {					
							String dataStr = replyObj.optString("data", "");
							// The data value is a JSON array stored as a string. An empty or
							// malformed one throws into the catch, which reports the outer code
							// 200 and the raw message as a failure.
							JSONArray jarr = new JSONArray(dataStr);
							List<FacebookFriendsBean> friends = new ArrayList<FacebookFriendsBean>();
							for (int i = 0; i < jarr.length(); i++) {
								JSONObject jobj = jarr.getJSONObject(i);
								String pfid = jobj.optString("platformUserId", "");
								String pic = jobj.optString("picture", "");
								String pname = jobj.optString("name", "");
								String tfid = jobj.optString("thirdUserId", "");
								String mpic = jobj.optString("thirdPicture", "");
								String mname = jobj.optString("thirdName", "");
								String status = jobj.optString("status", "");
								
								// A status of "0" becomes true in the bean's last argument; any
								// other value, including a missing one, becomes false.
								FacebookFriendsBean b = new FacebookFriendsBean(pfid, pname, pic, tfid, mpic, mname, status.equals("0"));
								friends.add(b);
							}
							
							// An empty array still succeeds with an empty list, because
							// dispatchResult chooses onSuccess for any non-null list.
							dispatchResult(uid, friends, 200, "");
							trackEvent("sdk_query_user_friends_end", 200, "Success");
						} else {
							dispatchResult(null, null, statusCode, statusMsg);
							trackEvent("sdk_query_user_friends_end", statusCode, statusMsg);
						}
					} catch (Exception e) {
						dispatchResult(null, null, code, msg);
						trackEvent("sdk_query_user_friends_end", code, msg);
						KarmaLog.logException("FacebookFriendsUtils-handleResponse:" + e.toString());
					}
				} else {
					// Only an outer transport failure goes through onQueryError's retry. Inner
					// status failures above are reported at once.
					trackEvent("sdk_query_user_friends_end", code, msg);
					onQueryError(code, msg);
				}
			}
		} else {
			// A null response fails with 400 and is never retried.
			dispatchResult(null, null, 400, StringTables.strings[24]);
			trackEvent("sdk_query_user_friends_end", 400, StringTables.strings[24]);
		}		
	}
	
	/**
	 * Sends the code as a string and the message in a small JSON payload under the
	 * sdk_user_friends category. JSON errors are only logged.
	 */
	public static void trackEvent(String gameEvent, int code, String msg) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("code", String.valueOf(code));
			obj.put("message", msg);
			GameUtils.reportEvent(KarmaSDK.getInstance().getContext(), gameEvent, null, "sdk_user_friends", obj.toString());
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * The first transport failure (count 1) calls queryFriends again with the saved activity and
	 * callback, which logs a second begin event. The second failure (count 2) reports the error.
	 */
	public static void onQueryError(int code, String msg) {
		failCount++;
		if (failCount > 1) {
			dispatchResult(null, null, code, msg);
		} else {			
			queryFriends(activity, callback);
		}		
	}
	
	/**
	 * Posts to the plugin manager's current activity, not the one passed to queryFriends, and
	 * drops the result when there is none. A non-null friends list means success, so every failure
	 * passes null friends.
	 */
	public static void dispatchResult(final String uid, final List<FacebookFriendsBean> friends, final int code, final String msg) {		
		try {
			if (PluginManager.getInstance().getActivity() != null)
				PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							// Resetting here gives the next query its own single retry.
							failCount = 0;
							if (friends != null)
								callback.onSuccess(friends);
							else
								callback.onFailed(code, msg);
						}
					}
				});
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * Pref key is uid, separator, Facebook id, suffix, plus a state digit: 0 when the fetch starts, 1
	 * when the list is saved, 2 when the server accepts it.
	 */
	public static void fetchFriendsIfEnabled(Activity a, String uid, String fbId) {
		// Does nothing while the friend-list switch is off. In this document, only applySwitches
		// sets it, and only to true, from AndFBList.
		if (KarmaSDK.getInstance().getFbListSwitch()) {
			// For example, uid "42" and fbId "99" give "42" + strings[232] + "99" + strings[4],
			// followed by the state digit. parseFriendList and handleSubmitResponse rebuild this
			// key with 1 and 2.
			String key = String.format("%s", uid);
			key += StringTables.strings[232];
			key += fbId;
			key += StringTables.strings[4];
			GameUtils.putPrefs(a, "KarmaFb_Friends", new String[] { key + 0 });
			
			callFacebookQuery(uid, fbId);
		}
	}

	/**
	 * Looks up the class by name at run time and calls its static queryFriends(String, String),
	 * passing fbId from fetchFriendsIfEnabled as the second argument. If the class or the method
	 * is missing, the exception is only logged and no query runs.
	 */
	public static void callFacebookQuery(String userId, String token) {
		try {
			Class<?> cls = GameUtils.loadClass("com.jaltevia.user.acc.FaceBookUtils");
			Method m = cls.getMethod("queryFriends", new Class[]{
					String.class, String.class});
			m.invoke(null, new Object[]{userId, token});
		} catch (Exception e) {
			KarmaLog.logException("FacebookFriendsUtils-startQueryFBFriend:" + e.toString());
		}
	}

	/**
	 * Flattens each data entry's id, name and picture.data.url into an {id, picture, name} object,
	 * then hands the array to publishFriendList. With complete set, it also saves the raw
	 * response, or "{}" when the response is null, and records state 1. publishFriendList calls it
	 * with complete false when reading back from the database.
	 */
	public static void parseFriendList(final String uid, final String token, final String response,
			final boolean complete) {
		try {
			Context context = KarmaSDK.getInstance().getContext();
			if (context == null)
				return;

			JSONArray friendArray = new JSONArray();
			if (response != null) {
				JSONObject jo = new JSONObject(response);
				// optJSONArray gives null when data is missing, and the length call then throws
				// into the catch, so nothing is saved or published. An entry lacking picture or
				// picture.data stops the whole list the same way.
				JSONArray jarr = jo.optJSONArray("data");
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject jobj = jarr.getJSONObject(i);
					String id = jobj.optString("id");
					String name = jobj.optString("name");
					String icon = jobj.optJSONObject("picture")
							.optJSONObject("data")
							.optString("url");
					JSONObject newObj = new JSONObject();
					newObj.put("id", id);
					newObj.put("picture", icon);
					newObj.put("name", name);
					friendArray.put(newObj);
				}
				// An empty list is only logged and is still saved and published.
				if (friendArray.length() == 0)
					KarmaLog.logMessage("暂无fb好友玩游戏", "");
				if (complete) {
					KarmaSDK.getInstance().getDatabase(context).saveFriends(uid, token,
							response);
					String key = String.format("%s", uid);
					key += StringTables.strings[232];
					key += token;
					key += StringTables.strings[4];
					GameUtils.putPrefs(context, "KarmaFb_Friends", new String[] { key + 1 });
				}
			} else {
				KarmaLog.logMessage("fb好友",
						"列表为空");
				if (complete) {
					KarmaSDK.getInstance().getDatabase(context).saveFriends(uid, token,
							"{}");
					String key = String.format("%s", uid);
					key += StringTables.strings[232];
					key += token;
					key += StringTables.strings[4];
					GameUtils.putPrefs(context, "KarmaFb_Friends", new String[] { key + 1 });
				}
			}
			// Runs on the null-response branch too, with an empty array, so the server can receive
			// an empty friend list.
			publishFriendList(uid, token, friendArray);
		} catch (Exception e) {
			KarmaLog.logException("getFriendListFromJson:" + e.toString());
		}
	}

	/**
	 * A null array means the list should be read from the database. parseFriendList is re-entered
	 * with complete false, and it calls back here with a non-null array, so the recursion ends
	 * after one round. A non-null array goes on to submission.
	 */
	public static void publishFriendList(String uid, String token,
			JSONArray friendArray) {
		try {
			if (friendArray == null) {
				Context context = KarmaSDK.getInstance().getContext();
				String fbId = UserManager.getInstance().getFacebookId();
				if (context != null) {
					// The lookup uses the current Facebook id from UserManager, not the token
					// argument.
					String response = KarmaSDK.getInstance().getDatabase(
							context).getFriendsJson(uid, fbId);
					KarmaLog.logMessage("从数据库获取好友列表", fbId + "好友数据为" + response);
					parseFriendList(uid, token, response, false);
				}
			} else {
				// The KarmaFb_Me value stored under the Facebook id must split on strings[291]
				// into exactly two parts, name then icon. String.split drops trailing empty parts,
				// so a value with an empty icon yields one part, and it is skipped without a
				// message like an empty value.
				String value = GameUtils.getPref(KarmaSDK.getInstance().getContext(),
						"KarmaFb_Me",
						token);
				if (!value.equals("")) {
					String[] arr = value.split(StringTables.strings[291]);
					if (arr.length == 2) {
						String name = arr[0];
						String icon = arr[1];
						submitFriendsToServer(uid, token, name, icon,
								friendArray);
					}
				}
			}
		} catch (Exception e) {
			KarmaLog.logException("checkSubmitFriends:" + e.toString());
		}
	}
	
	/**
	 * Returns silently without a current activity or an mDataBean. Otherwise it posts a signed
	 * JSON body on a new thread. The request's uid, fbId, friends, icon and name are copied onto
	 * the response, so handleSubmitResponse can resend the same data on a retry.
	 */
	public static void submitFriendsToServer(final String uid, final String fbId, final String name,
			final String icon, final JSONArray friends) {
		final Context context = PluginManager.getInstance().getActivity();
		if (context == null)
			return;
		
		if (KarmaSDK.getInstance().mDataBean == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				try {
					GameUtils.reportEvent(context, "sdk_commit_friends_to_server_begin", null, "sdk_user_friends", "");
					
					JSONObject jo = new JSONObject();
					String url = GameHelp.getUserUrl() + "api/v1/third/sync.json";
					
					String timeStamp = GameHelp.getCurrentTimeMillisString();
					String appId = GameHelp.getAppId(null);
					String channelId = GameHelp.getChannelId(null);
					String cpId = GameHelp.getCpId(null);
					String check = String.format("%s_%s_%s_%s_%s", timeStamp, cpId, appId,
							channelId, GameHelp.getFbFriendKey());
					jo.put("pf", 0);
					// The body's user id comes from mDataBean; the uid argument only travels on
					// the response, where it rebuilds the preference key.
					jo.put(StringTables.strings[21], KarmaSDK.getInstance().mDataBean.getUserId());
					jo.put("name", name);
					jo.put("picture", icon);
					jo.put("thirdUserId", fbId);
					jo.put("friends", friends);
					jo.put(StringTables.strings[31], appId);
					jo.put(StringTables.strings[36], channelId);
					jo.put(StringTables.strings[41], cpId);
					jo.put(StringTables.strings[109], timeStamp);
					// Uses the same five-part signature as queryFriends, but here the values
					// travel in the JSON body instead of the URL.
					jo.put(StringTables.strings[150], Digests.digestHex(check));
					JSONObject resObj = ConnectionNet.postJson(url, jo.toString(),
							context);

					resObj.put(StringTables.strings[21], uid);
					resObj.put("fbId", fbId);
					resObj.put("friends", friends);
					resObj.put("myIcon", icon);
					resObj.put("myNickName", name);
					FacebookFriendsUtils.handleSubmitResponse(resObj);
				} catch (Exception e) {
					KarmaLog.logException("startSubmitFriends:" + e.toString());
				}
			}
		}.start();
	}
	
	/**
	 * Outer 200 with inner 200 records state 2. Outer 200 with inner 623, 500 or 493 stops without
	 * a retry. Any other inner status, or any outer code other than 200, retries. Every branch
	 * sends an end event, with the inner status when the outer code is 200 and the outer code
	 * otherwise; a message that is not valid JSON is only logged.
	 */
	public static void handleSubmitResponse(JSONObject json) {
		try {
			int code = json.optInt(StringTables.strings[26]);
			String msg = json.optString(StringTables.strings[27]);
			String uid = json.optString(StringTables.strings[21]);
			String fbId = json.optString("fbId");
			String fbIcon = json.optString("myIcon");
			String fbName = json.optString("myNickName");
			JSONArray fbs = json.optJSONArray("friends");
			if (code == 200) {
				JSONObject replyJson = new JSONObject(msg);
				int statusCode = replyJson.optInt(StringTables.strings[213], 0);
				String statusMsg = replyJson.optString("msg", "");
				if (statusCode == 200) {
					KarmaLog.logMessage("提交好友成功", "");
					// Same key as in fetchFriendsIfEnabled; the appended 2 marks the list as
					// accepted by the server.
					String key = String.format("%s", uid);
					key += StringTables.strings[232];
					key += fbId;
					key += StringTables.strings[4];
					GameUtils.putPrefs(KarmaSDK
									.getInstance().getContext(), "KarmaFb_Friends",
							new String[] { key + 2 });
				} else if (statusCode != 623 && statusCode != 500 && statusCode != 493) {
					// 这些错误码之外才重试
					retrySubmit(uid, fbId, fbName, fbIcon, fbs);
				}
				trackEvent("sdk_commit_friends_to_server_end", statusCode, statusMsg);
			} else {
				retrySubmit(uid, fbId, fbName, fbIcon, fbs);
				
				trackEvent("sdk_commit_friends_to_server_end", code, msg);
			}
		} catch (Exception e) {
			KarmaLog.logException("FacebookFriendsUtils-handleSubmitResponse:" + e.toString());
		}
	}
	
	/**
	 * Calls 1, 2 and 3 resubmit. Call 4 logs that the limit is reached and resets the count to 0
	 * without resubmitting. Nothing else resets it, so the count carries over from one submission
	 * to the next.
	 */
	public static void retrySubmit(String uid, String fbId, String fbName, String fbIcon, JSONArray fbs) {
		submitTryCount++;
		if (submitTryCount <= 3) {
			KarmaLog.logMessage("重试提交", submitTryCount);
			FacebookFriendsUtils.submitFriendsToServer(uid, fbId, fbName, fbIcon,
					fbs);

		} else {
			KarmaLog.logMessage("重试提交超限", "");
			submitTryCount = 0;
		}
	}
}
