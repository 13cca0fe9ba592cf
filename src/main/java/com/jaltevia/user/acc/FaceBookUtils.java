/*
 * Fetches the signed-in Facebook user's friend list through Graph requests and passes it on to
 * FacebookFriendsUtils.parseFriendList once the user's own profile is cached. queryFriends is the
 * entry point. While holding the lock on the shared QueryStatus it refuses to start if a query is
 * busy and checks that the current token belongs to fbUserId. It then goes to queryMe when the
 * cached KarmaFb_Me entry is missing or incomplete, and otherwise straight to queryThirdFriends;
 * queryMe caches name and picture URL, then chains into queryThirdFriends. On a Graph error the
 * friends callback bumps the retry counter and calls queryFriends again, which gives up once the
 * counter exceeds one.
 */
package com.jaltevia.user.acc;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonKeySorter;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTables;
import com.jaltevia.user.login.FacebookFriendsUtils;

import org.json.JSONObject;

public class FaceBookUtils {

	/**
	 * Busy flag and retry counter shared by every query through the single mInstance; queryFriends
	 * synchronizes on this object, while the Graph callbacks write it from their own threads
	 * outside that lock.
	 */
	private class QueryStatus {

		public QueryStatus(boolean querying, int retryCount) {
			this.querying = querying;
			this.retryCount = retryCount;
		}

		public boolean isQuerying() {
			return querying;
		}

		public void setQuerying(boolean querying) {
			this.querying = querying;
		}

		public int getRetryCount() {
			return retryCount;
		}

		public void setRetryCount(int retryCount) {
			this.retryCount = retryCount;
		}

		private boolean querying;
		private int retryCount;
	}

	private static final String Tag = "FacebookUtils";
	/**
	 * Starts idle with zero retries.
	 */
	private QueryStatus mQueryStatus = new QueryStatus(false, 0);
	/**
	 * Held only so the static methods have one shared mQueryStatus.
	 */
	private static FaceBookUtils mInstance = new FaceBookUtils();

	/**
	 * Requests id, name and picture for newToken; on success it caches the profile and continues
	 * with the friends request, whose callback is what clears the busy flag set in queryFriends.
	 */
	public static void queryMe(final String userId, final String fbUserId,
			final AccessToken newToken) {

		GraphRequest request = GraphRequest.newMeRequest(newToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject jsonObject,
											GraphResponse graphResponse) {

						KarmaLog.logMessage(Tag, "\u56fe\u8868api\u5b8c\u6210graphresponse\uff1a"
								+ graphResponse.toString());
						KarmaLog.logMessage(Tag, "\u56fe\u8868api\u5b8c\u6210JSONObject\uff1a"
								+ jsonObject);

						try {
							if (null == graphResponse.getError()) {
								String nickName = jsonObject.optString("name", "");
								KarmaLog.logMessage(Tag, "\u56fe\u8868api\u5b8c\u6210\u83b7\u53d6\u5230\u7684nickName\uff1a"
										+ nickName);
								JSONObject pictureObj = jsonObject
										.optJSONObject("picture");
								// picture.data.url is taken as the icon URL; an absent picture
								// object throws inside the try and is only logged.
								JSONObject picObj = pictureObj
										.optJSONObject("data");
								String iconUrl = picObj
										.optString("url");
								// queryFriends and checkMe later read this entry back for
								// fbUserId, split it on StringTables.strings[291] and require
								// exactly two non-empty parts.
								GameUtils.putPrefs(KarmaSDK.getInstance().getContext(), "KarmaFb_Me",
										new String[] { fbUserId + StringTables.strings[4] + nickName + StringTables.strings[291] + iconUrl });
								queryThirdFriends(userId, fbUserId,
										newToken);
							} else {
								// No friends query follows a failed profile request, so the
								// busy flag is cleared here.
								mInstance.mQueryStatus.setQuerying(false);
							}
						} catch (Exception e) {
							KarmaLog.logException("fb\u56fe\u8c31api\uff1a"
									+ e.toString());
						}
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Builds the friends edge path from the token's own user id and requests id, picture and name
	 * for each friend; a null token sends no request.
	 */
	private static void queryThirdFriends(final String userId,
			final String fbUserId, AccessToken newToken) {
		try {
			if (newToken != null) {
				String friendsPath = "/" + newToken.getUserId()
						+ "/friends";
				KarmaLog.logMessage(Tag, "\u56fe\u8868\u8def\u5f84\uff1a"
						+ friendsPath);

				// The begin event is reported before the request, and every response path below
				// reports a matching end event.
				GameUtils.reportEvent(KarmaSDK.getInstance().getContext(),
						"sdk_get_friends_from_facebook_begin", null,
						"sdk_user_friends", "");

				GraphRequest request = GraphRequest.newGraphPathRequest(
						newToken, friendsPath,
						new GraphRequest.Callback() {
							@Override
							public void onCompleted(
									GraphResponse graphResponse) {
								try {
									// Cleared first so the retry call to queryFriends below is not
									// rejected as a duplicate query.
									mInstance.mQueryStatus.setQuerying(false);
									if (graphResponse != null) {
										KarmaLog.logMessage(Tag,
												"\u56fe\u8868api\u5b8c\u6210\uff1a"
														+ graphResponse
																.toString());
										FacebookRequestError error = graphResponse
												.getError();
										if (error == null) {
											// A success resets the counter so a later failure gets
											// its own retry.
											mInstance.mQueryStatus
													.setRetryCount(0);
											JSONObject jsonObject = graphResponse
													.getJSONObject();
											if (jsonObject == null) {
												KarmaLog.logMessage(Tag,
														"\u56fe\u8868apiJson\u4e3a\u7a7a");
												// An empty body still goes to checkMe, with null
												// content and complete set to true.
												checkMe(userId, fbUserId,
														null, true);
											} else {
												KarmaLog.logMessage(Tag,
														"\u56fe\u8868apiJson\u4e0d\u4e3a\u7a7a");
												checkMe(userId, fbUserId,
														jsonObject.toString(),
														true);
											}

											JSONObject eventData = new JSONObject();
											eventData.put("code", "200");
											eventData.put(
													"message",
													"Success");
											GameUtils.reportEvent(KarmaSDK
													.getInstance().getContext(),
													"sdk_get_friends_from_facebook_end",
													null, "sdk_user_friends",
													eventData.toString());
										} else {
											// Retry trace: the first error moves the counter from
											// 0 to 1 and queryFriends accepts it since 1 <= 1; a
											// second consecutive error makes it 2, and
											// queryFriends then logs, resets it to 0 and sends
											// nothing.
											int retryCount = mInstance.mQueryStatus
													.getRetryCount();
											mInstance.mQueryStatus
													.setRetryCount(retryCount + 1);
											int errorCode = error
													.getErrorCode();
											String errorMessage = error
													.getErrorMessage();
											queryFriends(userId, fbUserId);

											JSONObject eventData = new JSONObject();
											eventData.put("code",
													errorCode);
											// The error message is passed through
											// JsonKeySorter.stripSpecialChars before it goes into
											// the event payload.
											eventData
													.put("message",
															JsonKeySorter.stripSpecialChars(errorMessage));

											GameUtils.reportEvent(KarmaSDK
															.getInstance()
															.getContext(),
													"sdk_get_friends_from_facebook_end",
													null, "sdk_user_friends",
													eventData.toString());
										}

									} else {
										// A null response only reports an end event with code 400;
										// neither a retry nor checkMe follows.
										JSONObject eventData = new JSONObject();
										eventData.put("code", 400);
										eventData.put("message", "GraphResponse is null object");

										GameUtils.reportEvent(KarmaSDK
														.getInstance()
														.getContext(),
												"sdk_get_friends_from_facebook_end",
												null, "sdk_user_friends",
												eventData.toString());
									}
								} catch (Exception e) {
									KarmaLog.logException("GraphResponse" + e.toString());
								}
							}
						});
				Bundle parameters = new Bundle();
				parameters.putString("fields",
           		 "id,picture,name");
				request.setParameters(parameters);
				request.executeAsync();
			}
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * The whole decision runs while holding the QueryStatus monitor, so two callers cannot both
	 * pass the busy check and start parallel queries.
	 */
	public static void queryFriends(final String userId, final String fbUserId) {
		synchronized (mInstance.mQueryStatus) {
			int retryCount = mInstance.mQueryStatus.getRetryCount();
			if (mInstance.mQueryStatus.isQuerying()) {
				KarmaLog.logMessage(Tag, "\u6b63\u5728\u67e5\u8be2\uff0c\u65e0\u9700\u91cd\u590d\u8c03\u7528");
				return;
			}
			KarmaLog.logMessage(Tag, "\u67e5\u8be2Fb\u597d\u53cb\u5217\u8868\uff1a" + retryCount
					+ ",\u7ebf\u7a0b" + Thread.currentThread().getId());
			// Counter values 0 and 1 proceed, meaning one first try plus one retry after an error.
			if (retryCount <= 1) {
				AccessToken newToken = AccessToken.getCurrentAccessToken();
				boolean isLoggedIn = newToken != null
						&& !newToken.isExpired();
				if (isLoggedIn) {
					// Both a valid, unexpired current token and a match with fbUserId are
					// required; otherwise nothing is sent and the busy flag stays unset.
					if (newToken.getUserId().equals(fbUserId)) {
						// Busy only when a request goes out, whose answer clears it again.
						mInstance.mQueryStatus.setQuerying(true);
						String myProfileString = GameUtils.getPref(KarmaSDK.getInstance().getContext(),
								"KarmaFb_Me", fbUserId);
						// When getPref yields an empty string, queryMe runs first and then chains
						// into the friends request.
						if (myProfileString.equals("")) {
							KarmaLog.logMessage(Tag,
									"\u672c\u4eba\u6570\u636enull\uff0c\u67e5me");
							queryMe(userId, fbUserId, newToken);
						} else {
							String[] userinfo = myProfileString
									.split(StringTables.strings[291]);
							// Two non-empty parts around StringTables.strings[291] count as a
							// complete cached profile; any other shape fetches it again through
							// queryMe.
							if (userinfo.length == 2) {
								if (!TextUtils.isEmpty(userinfo[0])
										&& !TextUtils.isEmpty(userinfo[1])) {
									KarmaLog.logMessage(Tag,
											"\u672c\u4eba\u6570\u636e\u5df2\u5b58\u5728\uff0c\u65e0\u9700\u91cd\u590d\u8c03\u7528");
									queryThirdFriends(userId, fbUserId,
											newToken);
								} else {
									KarmaLog.logMessage(Tag,
											"\u672c\u4eba\u6570\u636e\u6635\u79f0\u6216icon\u4e3a\u7a7a\uff0c\u67e5me");
									queryMe(userId, fbUserId, newToken);
								}
							} else {
								KarmaLog.logMessage(Tag,
										"\u672c\u4eba\u6570\u636e\u957f\u5ea6\u4e0d\u4e3a2\uff0c\u67e5me");
								queryMe(userId, fbUserId, newToken);
							}
						}
					} else {
						KarmaLog.logMessage(Tag, "Fb AccesToken\u548c\u5f53\u524d\u8bb0\u5f55\u7684fbUserid\u4e0d\u4e00\u81f4");
					}
				}
			} else {
				KarmaLog.logMessage(Tag, "\u67e5\u8be2Fb\u597d\u53cb\u5217\u8868\u91cd\u8bd5\u8d85\u8fc71\u6b21");
				// Reset after giving up, so a later call starts a new cycle of one try plus one
				// retry.
				mInstance.mQueryStatus.setRetryCount(0);
			}
		}
	}

	/**
	 * Forwards content and the complete flag to FacebookFriendsUtils.parseFriendList only when the
	 * cached own-profile entry splits into two non-empty parts; otherwise it only logs and the
	 * parser is not called.
	 */
	private static void checkMe(String userId, String fbUserId, String content, boolean complete) {
		String myProfileString = GameUtils.getPref(KarmaSDK.getInstance().getContext(),
				"KarmaFb_Me", fbUserId);
		KarmaLog.logMessage(Tag, "checkMe\u7684fb\u4fe1\u606f\uff1a"
				+ myProfileString);
		if (!myProfileString.equals("")) {
			String[] userinfo = myProfileString.split(StringTables.strings[291]);
			if (userinfo.length == 2) {
				if (!TextUtils.isEmpty(userinfo[0])
						&& !TextUtils.isEmpty(userinfo[1])) {
					KarmaLog.logMessage(Tag,"\u672c\u4eba\u4fe1\u606f\u5df2\u67e5\u8be2\u5b8c\u6bd5");
					FacebookFriendsUtils.parseFriendList(userId,fbUserId, content,complete);
					return;
				}
				KarmaLog.logMessage(Tag,
						"checkMe\u7684fb\u4fe1\u606f\u6635\u79f0\u6216icon\u4e3a\u7a7a");
			} else {
				KarmaLog.logMessage(Tag,
						"checkMe\u7684fb\u4fe1\u606f\u4e0d\u662f\u4e24\u7aef\u6570\u636e");
			}
		}
		KarmaLog.logMessage(Tag, "\u672c\u4eba\u4fe1\u606f\u4ecd\u5728\u67e5\u8be2");
	}

}
