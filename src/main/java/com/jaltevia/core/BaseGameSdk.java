/*
 * Base implementation of GameImplement that game SDKs extend; most lifecycle, account and payment
 * hooks are left empty. initActivity records the activity, stores a preference when the requested
 * orientation is landscape or portrait, and opens the database, which onDestroy closes. onResume,
 * onPause and onDestroy add foreground time to static counters. submitData stores the given bean
 * in KarmaSDK and routes the numeric game state to ad tracking and GSReporter. mActivity is static
 * and is set only by initActivity or onCreate, so reporters called before either one receive null.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.jaltevia.ad.core.AdManager;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.SwitchUserCB;
import com.jaltevia.callback.UnbindThirdCB;
import com.jaltevia.gsdistribute.GSReporter;

/** 游戏SDK实现的基类，实现所有上下文所需的接口 */
public abstract class BaseGameSdk implements GameImplement {

	/**
	 * Start in seconds of the current foreground span; a value of 0 means no span is running.
	 */
	public static long countBeginTime;
	/**
	 * Length in seconds of the last span closed by onPause.
	 */
	public static long gameCurrentTimeLength;
	/**
	 * Running total in seconds of all counted spans, shared by every instance.
	 */
	public static long gameTotalTimeLength;
	public static Activity mActivity;
	protected SdkFlags uploadUtils = null;
	private boolean isFirstUpload = true;

	public BaseGameSdk() {
	}

	@Override
	public void initActivity(Activity act, InitCB initCB) {
		mActivity = act;
		int orientation = act.getRequestedOrientation();
		String themeOrientationType = "";
		// The non-short-circuit OR of the four landscape checks is true when the requested
		// orientation is any landscape variant.
		boolean ishengPing = (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? true
				: false)
				| (orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE ? true
						: false)
				| (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? true
						: false)
				| (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? true
						: false);
		if (ishengPing) {
			themeOrientationType = StringTables.strings[2];
		}
		// Orientations that are neither landscape nor portrait, such as unspecified, leave the
		// type empty, so no preference is written.
		boolean isShuPing = (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ? true
				: false)
				| (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? true
						: false)
				| (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ? true
						: false)
				| (orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT ? true
						: false);
		if (isShuPing) {
			themeOrientationType = StringTables.strings[3];
		}
		// One string is written, made of two table entries followed by the orientation value.
		if (!themeOrientationType.equals("")) {
			GameUtils.putDefaultPrefs(
					act,
					new String[] { StringTables.strings[154]
							+ StringTables.strings[4] + themeOrientationType });
		}

		// The SDK keeps the activity as its context, and getDatabase opens the database that
		// onDestroy later closes.
		KarmaSDK.getInstance().setContext(act);
		/*
		 * 初始化数据库
		 */
		KarmaSDK.getInstance().getDatabase(act);

	}

	@Override
	public void initApplication(Context context) {
	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onCreate(Activity activity) {
		BaseGameSdk.mActivity = activity;
	}

	@Override
	public void onResume(Activity activity) {
		// Starts a new foreground span at the current time in seconds.
		countBeginTime = GameHelp.getCurrentTimeSeconds();
		if (isFirstUpload) {
			isFirstUpload = false;
		}
	}

	@Override
	public void onPause(Activity activity) {
		out("onPause>---", "  run");
		long endTime = GameHelp.getCurrentTimeSeconds();
		// Example: a resume at 1000 and a pause at 1090 set the current length to 90 and add 90 to
		// the total.
		gameCurrentTimeLength = endTime - countBeginTime;
		gameTotalTimeLength += gameCurrentTimeLength;
		// 0 until the next resume, so the time in the background is not counted
		countBeginTime = 0;
	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {
		/*
		 * 关闭数据库
		 */
		KarmaSDK.getInstance().getDatabase(activity).close();
		long endTime = GameHelp.getCurrentTimeSeconds();
		// When onDestroy follows onPause, countBeginTime is 0 and nothing is added a second time.
		// Without a pause, the time since the resume is added here.
		long sessionTime = countBeginTime == 0 ? 0 : endTime - countBeginTime;
		gameTotalTimeLength += sessionTime;
		// Moving the start to the destroy time means a later pause counts only from this point, so
		// the same span is not added again.
		countBeginTime = endTime;
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onRestart(Activity activity) {

	}

	public void initHelpShiftPlugin(Activity activity, String appKey) {

	}

	public void showHelpShiftConversation(Activity activity) {

	}

	public void showHelpShiftSingleFAQ(Activity activity, String publishId) {

	}

	public void showHelpShiftFAQs(Activity activity) {

	}

	public void showHelpShiftFAQSection(Activity activity,
			String publishIdOfSection) {

	}

	// ----------------------------------------------------------------------------

	public void out(Object title, Object msg) {
		// Logs through KarmaLog.
		KarmaLog.logMessage(title, msg);
	}

	/**
	 * 提交数据
	 */
	@Override
	public void submitData(DataBean dataBean, int gameState) {
		// Replaces the bean shared through KarmaSDK, so later readers of mDataBean see this call's
		// data.
		KarmaSDK.mDataBean = dataBean;

		KarmaSDK.mDataBean.out(gameState);
		String roleId, roleName, zoneId, gameVersion, userId;
		String payTransId, roleLevel;
		String balance, partyName;
		String vip;
		String payMoney, payContent;
		String castleLevel;
		String zoneName;
		userId = KarmaSDK.mDataBean.getUserId();
		roleName = KarmaSDK.mDataBean.getRoleName();
		roleLevel = KarmaSDK.mDataBean.getRoleLevel();
		zoneId = KarmaSDK.mDataBean.getZoneId();
		zoneName = KarmaSDK.mDataBean.getZoneName();
		balance = KarmaSDK.mDataBean.getBalance();
		vip = KarmaSDK.mDataBean.getVip();
		partyName = KarmaSDK.mDataBean.getPartyName();
		KarmaSDK.mDataBean.getCreateTime();
		payTransId = KarmaSDK.mDataBean.getPayTransId();
		payMoney = KarmaSDK.mDataBean.getPayAmount();
		payContent = KarmaSDK.mDataBean.getPayGoodsName();
		roleId = KarmaSDK.mDataBean.getRoleId();
		gameVersion = KarmaSDK.mDataBean.getGameVersion();
		castleLevel = KarmaSDK.mDataBean.getCastleLevel();
		EventBean eventBean;
		// States 1000 to 1005 mean create role, log in, level up, pay, start guide and finish
		// guide. Any other value does nothing beyond the bean's out call above.
		switch (gameState) {
		case 1000: {
			eventBean = new EventBean("AdjustCreateRole", "");
			AdManager.getInstance().trackEvent(eventBean);// BI统计创建角色
			GSReporter.createRole2(roleId, roleName, userId, zoneId, mActivity);
		}
			break;
		// Login is reported only to GSReporter; no ad event is tracked for it.
		case 1001:
			GSReporter.loginGame2(userId, zoneId, vip, roleLevel,
					roleId, roleName, gameVersion, mActivity,
					castleLevel);
			break;
		case 1002: {
			eventBean = new EventBean("AdjustLevelList", roleLevel);
			AdManager.getInstance().trackEvent(eventBean);// BI统计升级
			// Level-up passes the KarmaSDK context where the other cases pass mActivity.
			GSReporter.levelUp2(roleLevel, KarmaSDK.getInstance()
					.getContext(), castleLevel);
		}
			break;
		case 1003: {
			// The payment event name comes from the string table, while the other cases use
			// literal names.
			eventBean = new EventBean(StringTables.strings[138], "");
			AdManager.getInstance().trackEvent(eventBean);// BI统计成功充值
			GSReporter.pay3(payTransId, payMoney, roleLevel, payContent,
					mActivity, castleLevel);
		}
			break;
		case 1004: {
			eventBean = new EventBean("AdjustStartNewUserGuide", "");
			AdManager.getInstance().trackEvent(eventBean);// BI统计接受新手任务
			// Both guide states send only the castle level to GSReporter, together with their ad
			// event.
			GSReporter.setCastleLevel(castleLevel);
		}
			break;
		case 1005: {
			eventBean = new EventBean("AdjustFinishNewUserGuide", "");
			AdManager.getInstance().trackEvent(eventBean);// BI统计完成新手任务
			GSReporter.setCastleLevel(castleLevel);
		}
			break;
		}

	}

	@Override
	public void deviceLogin(Activity act, LoginCB cb) {

	}

	@Override
	public void switchThirdUser(Activity activity, SwitchUserCB switchUserCb,
			int platformType) {

	}

	@Override
	public void bindThirdUser(Activity activity, BindThirdCB bindThirdCb,
			int platformType) {

	}

	@Override
	public void unbindThirdUser(Activity activity, UnbindThirdCB unbindThirdCB,
			int platformType) {

	}

	@Override
	public void pay(Activity act, UserOrder userOrder, PayCB payCb) {

	}

}
