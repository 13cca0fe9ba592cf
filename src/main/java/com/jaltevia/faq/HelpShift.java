/*
 * Connects the game to the Helpshift support library as one CsChannel. initApplication initialises
 * and installs the library from manifest meta-data, then creates the shared ApiConfig builder and
 * registers a delegate. Until that builder exists, every show method only logs. Each show call
 * records the activity, rebuilds the player metadata and custom issue fields from the given
 * DataBean, writes them into the builder and opens the matching Helpshift screen. Unread counts
 * arrive through Handler callbacks, and the last callback is kept so the delegate can fetch the
 * count again when a session ends.
 */
package com.jaltevia.faq;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.InstallConfig;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.jaltevia.bean.DataBean;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.StringTables;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HelpShift extends CsChannel{

	/**
	 * Set by every show method before transferMap runs, because transferMap reads it to get the
	 * Android id.
	 */
	private Activity mAct = null;
	/**
	 * Static, so all instances share it, and it keeps the metadata and issue fields from the last
	 * show call until the next call overwrites them.
	 */
	private static ApiConfig.Builder configBuilder = null;
	private static String TAG = "HELP_SHIFT:";
	/**
	 * Kept so that sessionEnded can push a fresh count to whoever made the last getUnReadMsgCount
	 * call.
	 */
	private CSUnReadCountCB mUnReadCb = null;// 未读回调
	private HelpShiftDelegate mDelegate = null;// 未读事件接口

	@Override
	public void getUnReadMsgCount(Activity act, final CSUnReadCountCB cb) {
		try {
			mUnReadCb = cb;
			// new Handler() binds to the calling thread's Looper, so results are handled on that
			// thread. A success message must carry a Bundle with an int under "value".
			final Handler responseHandler = new Handler() {
				public void handleMessage(final Message msg) {
					super.handleMessage(msg);
					int count = ((Bundle) msg.obj).getInt("value");
					cb.onResult(count); // 调用回调接口获取未读消息数
				}
			};

			Handler failureHandler = new Handler() {
				public void handleMessage(final Message msg) {
					cb.onResult(0); // 失败的话，未读数默认为0
				}
			};

			// If creating the handlers or starting the request throws, the catch still reports 0
			// to the caller.
			Support.getNotificationCount(responseHandler, failureHandler);// 获取未读数
		} catch (Exception e) {
			cb.onResult(0);
			KarmaLog.logException(e.toString());

		}
	}

	public void initCSSDK(Activity act, String bundleId) {

	}

	@Override
	public void initApplication(Context context, String language,
			Application application) {
		// In-app notifications are disabled in this install config.
		InstallConfig installConfig = new InstallConfig.Builder()
				.setEnableInAppNotification(false).build();
		// Core.init has to come before Core.install.
		Core.init(Support.getInstance());
		try {

			// A missing meta-data entry leaves its value as an empty string, and that empty string
			// is passed to install unchanged.
			String key = "";
			Object obj = GameUtils.getMetaDataValue(context,
					StringTables.strings[127]);
			if (obj != null) {
				key = String.valueOf(obj);
			}
			String domain = "";
			obj = GameUtils.getMetaDataValue(context,
					StringTables.strings[128]);
			if (obj != null) {
				domain = String.valueOf(obj);
			}
			String appId = "";
			obj = GameUtils.getMetaDataValue(context,
					StringTables.strings[129]);
			if (obj != null) {
				appId = String.valueOf(obj);
			}
			// Only "***" or an empty string stands in for the API key here, so the key itself is
			// not logged.
			KarmaLog.logMessage(TAG,
					"apikey:" + (TextUtils.isEmpty(key) ? "" : "***") + "," + "domain:" + domain + ","
							+ "appid:" + appId + "," + "language:" + language);
			Core.install(application, key, domain, appId, installConfig);

			// This is reached only if install did not throw; on an InstallException the builder
			// keeps its previous value, which is null on the first init.
			configBuilder = new ApiConfig.Builder()
					.setEnableContactUs(Support.EnableContactUs.ALWAYS);
			setDelegate();// 设置未读代理事件

		} catch (InstallException e) {
			KarmaLog.logException("HelpShift-initApplication:" + e.toString());
		}
	}

	/**
	 * Builds the metadata map sent with every Helpshift screen from the DataBean plus device and
	 * country values. userData must be non-null.
	 */
	private HashMap<String, Object> transferMap(DataBean userData) {
		HashMap<String, Object> metadata = new HashMap<String, Object>();
		metadata.put(StringTables.strings[21], userData.getUserId());// 用户Id
		metadata.put(StringTables.strings[283], userData.getRoleId());// 角色Id
		metadata.put(StringTables.strings[117], userData.getRoleName());// 角色Name
		metadata.put(StringTables.strings[118], userData.getRoleLevel());// 角色等级
		metadata.put(StringTables.strings[55], userData.getZoneId());// 服务器Id
		// The create time must be a numeric string. Null or non-numeric values are logged and
		// leave the create time out, so the screen still shows.
		try {
			long createTime = Long.valueOf(userData.getCreateTime());

			String strCreateTime = GameHelp.formatTimestampUtc(
					StringTables.strings[202], createTime);
			metadata.put(StringTables.strings[282], strCreateTime);// 创建角色时间
		} catch (NumberFormatException e) {
			KarmaLog.logException("Helpshift-transferMap():" + e.toString());
		}
		metadata.put(StringTables.strings[284], userData.getCastleLevel());
		metadata.put(StringTables.strings[110],
				GameHelp.getAndroidId2(mAct));// androidId
		metadata.put(StringTables.strings[40],
				GameHelp.getCountryCode());// 用户所在的国家
		
		metadata.put("deviceId",
				GameHelp.getLaunchId());

		// 0未定义、1未支付、2低级玩家、3中级高级玩家、4超级玩家
		int paidUser = 1;
		try {
			String totalCost = userData.getTotalCost();
			if (totalCost != null && !TextUtils.isEmpty(totalCost)) {
				Double value = Double.valueOf(totalCost);
				if (value > 1000) {
					paidUser = 4;
				} else if (value > 100 && value <= 1000) {
					paidUser = 3;
				} else if (value > 0 && value <= 100) {
					paidUser = 2;
				}
			}

		} catch (Exception e) {
			KarmaLog.logException("Helpshift-transferMap():" + e.toString());
		}
		metadata.put("paidUser", paidUser);
		KarmaLog.logMessage(TAG,
				"helpshift-userinfo:" + metadata.toString());
		return metadata;
	}

	/**
	 * Sends the same cost tier as transferMap, as the "payment_tier" issue field. It is first put
	 * as "1" and overwritten only for a higher tier, so the key is always present; for example
	 * "2500" gives {"n","4"}.
	 */
	private Map<String, String[]> transferCustomIssueFields(DataBean userData) {
		Map<String, String[]> customIssueFields = new HashMap<String, String[]>();

		// 0未定义、1未支付、2低级玩家、3中级高级玩家、4超级玩家
		int paidUser = 1;
		customIssueFields.put("payment_tier", new String[] { "n",
				String.valueOf(paidUser) });// 用户type
		try {
			String totalCost = userData.getTotalCost();
			if (totalCost != null && !TextUtils.isEmpty(totalCost)) {
				Double value = Double.valueOf(totalCost);
				if (value > 1000) {
					customIssueFields.put("payment_tier",
							new String[] { "n", "4" });
				} else if (value > 100 && value <= 1000) {
					customIssueFields.put("payment_tier",
							new String[] { "n", "3" });
				} else if (value > 0 && value <= 100) {
					customIssueFields.put("payment_tier",
							new String[] { "n", "2" });
				}
			}

		} catch (Exception e) {
			KarmaLog.logException("Helpshift-transferCustomIssueFields():"
					+ e.toString());
		}

		return customIssueFields;

	}

	/**
	 * 设置未读回调代理
	 */
	private void setDelegate() {
		// The null check means each instance registers its delegate with Support only once,
		// however often initApplication runs.
		if (mDelegate == null) {
			mDelegate = new HelpShiftDelegate();
			Support.setDelegate(mDelegate);
			KarmaLog.logMessage(TAG, "设置delegate完毕");
		}
	}

	/**
	 * Only sessionEnded has behaviour; the other callbacks are empty.
	 */
	class HelpShiftDelegate implements Support.Delegate {

		@Override
		public void authenticationFailed(HelpshiftUser user,
				AuthenticationFailureReason reason) {

		}

		@Override
		public void conversationEnded() {

		}

		@Override
		public void didReceiveNotification(int newCount) {

		}

		@Override
		public void displayAttachmentFile(File file) {

		}

		@Override
		public void newConversationStarted(String message) {

		}

		@Override
		public void sessionBegan() {

		}

		@Override
		public void sessionEnded() {
			KarmaLog.logMessage(TAG, "会话结束");
			if (mUnReadCb != null) {
				// The activity argument is passed as null, which is acceptable because
				// getUnReadMsgCount never reads it.
				getUnReadMsgCount(null, mUnReadCb);// 获取当前只能是获取主动拉取的未读数,现在重点是被动接收客服的回复消息
			}

		}

		@Override
		public void userCompletedCustomerSatisfactionSurvey(int rating,
				String feedback) {

		}

		@Override
		public void userRepliedToConversation(String reply) {

		}

	}

	@Override
	public void showConversation(Activity act, DataBean userData) {
		mAct = act;
		if (configBuilder != null) {
			KarmaLog.logMessage(TAG,
					"showConversation has called");
			String[] tags = { "userInfo" };
			Metadata metadata = new Metadata(transferMap(userData), tags);
			configBuilder.setCustomMetadata(metadata);
			// The builder is built only after this call's metadata and fields are written, so the
			// screen shows the current player's data.
			configBuilder.setShowConversationInfoScreen(true);

			configBuilder
					.setCustomIssueFields(transferCustomIssueFields(userData));
			Support.showConversation(act, configBuilder.build());
		} else {
			KarmaLog.logMessage(TAG,
					"helpshift configBuilder is null");
		}
	}

	@Override
	public void showAllFaqs(Activity act, DataBean userData) {
		mAct = act;
		if (configBuilder != null) {
			KarmaLog.logMessage(TAG,
					"showAllFaqs has called");
			String[] tags = { "userInfo" };
			Metadata metadata = new Metadata(transferMap(userData), tags);
			configBuilder.setCustomMetadata(metadata);
			configBuilder.setShowConversationInfoScreen(true);
			configBuilder
					.setCustomIssueFields(transferCustomIssueFields(userData));
			Support.showFAQs(act, configBuilder.build());
		} else {
			KarmaLog.logMessage(TAG,
					"helpshift configBuilder is null");
		}
	}

	@Override
	public void showFaqSection(Activity act, int type, DataBean userData) {
		mAct = act;
		if (configBuilder != null) {
			KarmaLog.logMessage(TAG,
					"showFaqSection has called");
			String[] tags = { "userInfo" };
			Metadata metadata = new Metadata(transferMap(userData), tags);
			configBuilder.setCustomMetadata(metadata);
			configBuilder.setShowConversationInfoScreen(true);
			configBuilder
					.setCustomIssueFields(transferCustomIssueFields(userData));
			String announceId = "";
			// Only type 1 reads a section id from meta-data. Any other type, or a missing entry,
			// leaves the id empty, and then no screen opens.
			if (type == 1) {
				Object announceObj = GameUtils.getMetaDataValue(act,
						StringTables.strings[139]);
				if (announceObj != null) {
					announceId = String.valueOf(announceObj);
				}
			}
			if (!TextUtils.isEmpty(announceId)) {
				Support.showFAQSection(act, announceId, configBuilder.build());
			}
		} else {
			KarmaLog.logMessage(TAG,
					"helpshift configBuilder is null");
		}
	}

	@Override
	public void showSingleFaq(Activity act, String faqId, DataBean userData) {
		mAct = act;
		if (configBuilder != null) {
			KarmaLog.logMessage(TAG,
					"showSingleFaq has called id：" + faqId);
			String[] tags = { "userInfo" };
			Metadata metadata = new Metadata(transferMap(userData), tags);
			configBuilder.setCustomMetadata(metadata);
			configBuilder.setShowConversationInfoScreen(true);
			configBuilder
					.setCustomIssueFields(transferCustomIssueFields(userData));
			Support.showSingleFAQ(act, faqId, configBuilder.build());
		} else {
			KarmaLog.logMessage(TAG,
					"helpshift configBuilder is null");
		}
	}

	@Override
	public void login(Activity act) {
		try {
			KarmaSDK karmaSdk = KarmaSDK.getInstance();
			DataBean dataBean = karmaSdk.mDataBean;
			if (dataBean!=null&&dataBean.getRoleId() != null
					&& !TextUtils.isEmpty(dataBean.getRoleId())) {
				// The role id, not the user id, is the Helpshift identifier, and no email is
				// passed. Login is skipped when there is no role id.
				HelpshiftUser hUser = new HelpshiftUser.Builder(
						dataBean.getRoleId(), null).build();

				Core.login(hUser);
			}
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

}
