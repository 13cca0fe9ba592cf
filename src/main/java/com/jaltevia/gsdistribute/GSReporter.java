/*
 * Reports game and activity events to one distributor by building each report on a single static
 * GSBean. Each public reporter checks initialized, and some also check KarmaSDK.isNewGS. It then
 * sets event fields on currentBean and pairs currentBean with a fresh base bean through copyValue.
 * createCommonInfo and then createSourceInfo read that bean, turn it into common-info and source
 * JSON, and null the per-event fields on currentBean. Castle level, human id, A/B test, ad device
 * ids and user source fall back to static caches when a report lacks them. Play time adds up from
 * onResume3 to onPause3, logout2 or exit2. Every method synchronizes on the class, so two builds
 * never interleave.
 */
package com.jaltevia.gsdistribute;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltevia.ad.core.AdManager;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.JsonKeySorter;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTables;
import com.jaltevia.gs.bean.GSBaseAttrBean;
import com.jaltevia.gs.bean.GSBean;
import com.jaltevia.gs.bean.GSBusinessAttrBean;
import com.jaltevia.gs.bean.GSCommonInfoBean;

import java.util.Iterator;
import java.util.Map;

public class GSReporter {
	private static String logTag = "GSSDK :";
	/**
	 * The one distributor that gets every built report and every upload bean; init hands it the
	 * first built bean through initPlugins.
	 */
	private static GsDistributor eventSender = new GsDistributor();
	/**
	 * Cleared by the first onResume3, which then returns without reporting, so only the later
	 * resumes dispatch a resume event.
	 */
	public static boolean firstLaunch = true;
	/**
	 * Set by exit2 after its dispatch; once it is true, onPause3 returns before timing or
	 * reporting anything.
	 */
	public static boolean gameExited = false;
	/**
	 * Set true only where init creates currentBean; every method other than init that dispatches
	 * returns before dispatching while it is false.
	 */
	public static boolean initialized = false;
	/**
	 * The bean shared by all reports. Event methods write to it and the builders null its
	 * per-event fields. Lifecycle methods dispatch it directly, while the other reports dispatch
	 * their own bak bean.
	 */
	public static GSBean currentBean = null;

	/**
	 * The last ad device id object that createSourceInfo found on a report; reports that carry
	 * none send this instead.
	 */
	public static JsonObject cachedAdDeviceId = null;
	/**
	 * The last user source that createSourceInfo found on a report; reports that carry none send
	 * this instead.
	 */
	public static String cachedUserSource = null;

	/**
	 * Last castle level, human id and A/B test seen by createCommonInfo. A report whose bean
	 * holds null for one of these reuses the cached value, so they carry over between events even
	 * though the bean fields are cleared after each build.
	 */
	public static String castleLevel = "-1";
	public static String humanId = "";
	public static JsonArray abTest = null;

	/**
	 * Start of the current timing span. onResume3 sets it, and onPause3, logout2 and exit2 move it
	 * to the end of the span they close.
	 */
	public static long sessionStart = 0;

	/**
	 * Sum of all closed spans, sent as num by onPause3, logout2 and exit2; nothing in this class
	 * resets it.
	 */
	public static long totalPlayTime = 0;

	public static String deviceId = null;

	public static UploadDataBean uploadData = null;

	/**
	 * Creates currentBean only on the first call and marks the reporter initialized, so later
	 * calls keep the existing bean and its state. Both builders run with the flag true, so no
	 * business attributes are added. The result reaches the distributor through initPlugins rather
	 * than a report dispatch.
	 */
	public static synchronized void init(Context context) {
		KarmaLog.logMessage(logTag, "gssdk init~~~~");
		GSBean bakBean = GSBean.getBaseBean(context);
		if (currentBean == null) {
			currentBean = GSBean.getBaseBean(context);
			initialized = true;
		}
		// prev, after copyValue with currentBean, is the bean both builders read. The builders
		// null fields on currentBean itself, so they must not read from it.
		GSBean prev = GSBean.getBaseBean(context);
		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));
		// bakBean gets the built state and is the bean handed to the plugins.
		GSBean.copyValue(currentBean, bakBean);

		eventSender.initPlugins(context, bakBean);

	}

	/**
	 * Does nothing when uninitialized or when KarmaSDK reports new GS. The role id becomes both
	 * the human id and the business item id.
	 */
	public static synchronized void loginGame2(String accountId,
			String serverId, String vip, String level, String roleId,
			String roleName, String gameVersion, Context context, String castle) {
		KarmaLog.logMessage(logTag,
				"-----------------------------loginGame()----------------------------");
		if (!initialized || KarmaSDK.getInstance().isNewGS()) {
			KarmaLog.logMessage(logTag, "gssdk has not init or newGS");
			return;
		}
		KarmaLog.logMessage(logTag, "----------------------loginGame()" + "--"
				+ "roleid:" + roleId + ",userid:" + accountId + ",rolename:"
				+ roleName + ",gamev:" + gameVersion);
		// bak is taken before any field changes and gets currentBean's state only after both
		// builders, so it carries the new common and source info.
		GSBean bak = GSBean.getBaseBean(context);
		currentBean.setAccountId(accountId);
		currentBean.setServerId(serverId);
		currentBean.setVip(vip);
		currentBean.setLevel(level);
		currentBean.setRole(roleName);
		currentBean.setGameVersion(gameVersion);
		// Must run before createCommonInfo, which reads the game version from KarmaSDK, not from
		// the bean.
		KarmaSDK.getInstance().setGameVersion(gameVersion);
		currentBean.setCastleLevel(castle);
		currentBean.setHumanId(roleId);
		currentBean.setEventItemId(roleId);

		GSBean prev = GSBean.getBaseBean(context);
		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		// Built with false, so the source holds business attributes whose item id is the role id.
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, false));
		// Fields set after the builders are not cleared by them, so transId, num and goods name
		// stay on currentBean for later reports until one overwrites or blanks them.
		currentBean.setTransId("");
		currentBean.setNum(StringTables.strings[75]);
		currentBean.setGoodsName("");
		GSBean.copyValue(currentBean, bak);
		eventSender.dispatchLoginGame(context, bak);
	}

	/**
	 * Builds the common-info JSON. Castle level, human id and A/B test come from the given bean
	 * or, when it holds null, from the static caches, which a non-null value refreshes. The game
	 * version always comes from KarmaSDK. For example, a report whose bean has castle "5" caches
	 * "5", and a later report whose bean has a null castle still sends "5". If anything throws it
	 * returns null, and the caller then stores a null common info.
	 */
	private synchronized static JsonObject createCommonInfo(Context context,
			GSBean commonInfoBean) {
		try {
			GSCommonInfoBean bean = new GSCommonInfoBean(context);
			if (commonInfoBean.getCastleLevel() != null) {
				castleLevel = commonInfoBean.getCastleLevel();
			}
			bean.setCastleLevel(castleLevel);
			if (commonInfoBean.getHumanId() != null) {
				humanId = commonInfoBean.getHumanId();
			}
			bean.setHumanId(humanId);
			String gameVer = KarmaSDK.getInstance().getGameVersion();
			bean.setGameVer(gameVer);

			if (commonInfoBean.getAbTest() != null) {
				abTest = commonInfoBean.getAbTest();
			}
			bean.setAbTest(abTest);

			// Nulled before serializing, so currentBean no longer holds these and later reports
			// use the caches unless a caller sets them again. If the GSCommonInfoBean constructor
			// throws, these lines are skipped and currentBean keeps its values.
			currentBean.setCastleLevel(null);
			currentBean.setHumanId(null);

			currentBean.setGameVersion(null);
			currentBean.setAbTest(null);

			// Round-trips through a JSON string to turn the bean into a JsonObject keyed by Gson's
			// field names.
			String jsonString = new Gson().toJson(bean);
			KarmaLog.logMessage(logTag, "fuck commonInfo:" + jsonString);
			return new Gson().fromJson(jsonString, JsonObject.class);
		} catch (Exception ex) {
			KarmaLog.logException(logTag + "createCommonInfo()" + ex.toString());
		}
		return null;
	}

	/**
	 * Adds only the first entry of jo to the ad device id object on currentBean, creating that
	 * object when absent. Calls with {"a":1} and then {"b":2} leave {"a":1,"b":2}, and a repeated
	 * key replaces its value. The object lasts until the next report's createSourceInfo nulls it.
	 * A null jo only ensures an object exists. An empty jo makes next() throw, which is logged and
	 * leaves currentBean unchanged.
	 */
	public synchronized static void setAdDeviceIdList(JsonObject jo) {
		JsonObject cachedList = currentBean.getAdDeviceId();
		try {
			if (cachedList == null) {
				cachedList = new JsonObject();
			}
			if (jo != null) {
				Iterator<Map.Entry<String, JsonElement>> it = jo.entrySet().iterator();
				Map.Entry<String, JsonElement> entry = it.next();
				if (entry != null) {
					cachedList.add(entry.getKey(), entry.getValue());
				}
			}
			currentBean.setAdDeviceId(cachedList);
		} catch (Exception ex) {
			KarmaLog.logException("GSSDK-setAdDeviceIdList:" + ex.toString());
		}

	}

	// Business attributes are only added when the flag is false.
	private synchronized static JsonObject createSourceInfo(Context context,
			GSBean sourceInfoBean, boolean needBackcurrentBean) {
		// Base attributes go under one key. Ad device id and user source come from the bean when
		// non-null, else from the caches, and a non-null value refreshes its cache. If an
		// exception occurs, the partly filled result is still returned and the clearing at the end
		// is skipped, so currentBean keeps its event fields.
		JsonObject result = new JsonObject();
		try {

			GSBaseAttrBean baseAttrBean = new GSBaseAttrBean(context);

			JsonObject tmpAdDeviceId = sourceInfoBean.getAdDeviceId();
			if (tmpAdDeviceId != null) {
				cachedAdDeviceId = tmpAdDeviceId;
				baseAttrBean.setAdDeviceId(tmpAdDeviceId);
			} else {
				baseAttrBean.setAdDeviceId(cachedAdDeviceId);
			}
			// The game version comes from KarmaSDK, not from the bean.
			baseAttrBean.setGameVersion(KarmaSDK.getInstance().getGameVersion());

			String tmpUserSource = sourceInfoBean.getUserSourceAttr();
			if (tmpUserSource != null) {
				cachedUserSource = tmpUserSource;
				baseAttrBean.setUserSourceAttr(tmpUserSource);
			} else {
				baseAttrBean.setUserSourceAttr(cachedUserSource);
			}

			String jsonString = new Gson().toJson(baseAttrBean);
			JsonObject baseAttr = new Gson().fromJson(jsonString, JsonObject.class);

			// 基础属性成员jo添加到this=result
			result.add(StringTables.strings[216], baseAttr);

			// loginGame2, createRole2, sceneComplete2 and userDefinedEvent2 pass false; init, the
			// lifecycle reports and the other game reports pass true.
			if (!needBackcurrentBean) {
				String eventId = sourceInfoBean.getUserDefinedEventId();
				// The empty check drops the empty id that sceneComplete2 sets, so its source has
				// no user-defined event id entry.
				if (eventId != null && !TextUtils.isEmpty(eventId)) {
					result.addProperty(StringTables.strings[201],
							sourceInfoBean.getUserDefinedEventId());
				}

				GSBusinessAttrBean businessAttrBean = new GSBusinessAttrBean();
				businessAttrBean.setAction(sourceInfoBean.getEventAction());
				businessAttrBean.setItemId(sourceInfoBean.getEventItemId());
				businessAttrBean.setItemAttr(sourceInfoBean.getEventItemAttr());
				businessAttrBean.setEventType(sourceInfoBean.getEventType());
				businessAttrBean.setEventDesc(sourceInfoBean.getEventDesc());

				String businessJsonString = new Gson().toJson(businessAttrBean);
				JsonObject businessAttr = new Gson().fromJson(businessJsonString,
						JsonObject.class);
				result.add(StringTables.strings[217], businessAttr);
			}

			// Per-event fields are nulled after every build, so an item, action, attribute, type
			// or description set for one report does not reach the next. Ad device ids and user
			// source remain only in the caches.
			currentBean.setEventItemId(null);
			currentBean.setUserDefinedEventId(null);
			currentBean.setEventAction(null);
			currentBean.setEventItemAttr(null);
			currentBean.setEventType(null);
			currentBean.setEventDesc(null);

			currentBean.setGameVersion(null);
			currentBean.setUserSourceAttr(null);
			currentBean.setAdDeviceId(null);

		} catch (Exception ex) {
			KarmaLog.logException(ex.toString());
		}
		return result;
	}

	/**
	 * Closes the current timing span. It adds the time since sessionStart to totalPlayTime, moves
	 * sessionStart to now and sends the total as num. With sessionStart 1000, now 1060 and a
	 * previous total of 30, the span is 60 and num is "90". Only initialized is checked, not new
	 * GS.
	 */
	public static synchronized void logout2(Context context) {
		KarmaLog.logMessage(logTag,
				"-----------------------------logout()----------------------------");
		if (!initialized) {
			KarmaLog.logMessage(logTag, "gssdk has not init");
			return;
		}
		// bak gets currentBean's state after the builders and is what the logout dispatch
		// receives.
		GSBean bak = GSBean.getBaseBean(context);

		long sessionEnd = GameHelp.getCurrentTimeSeconds();
		KarmaLog.logMessage(logTag, "挂起时间点：" + sessionEnd);
		long sessionLength = sessionEnd - sessionStart;
		KarmaLog.logMessage(logTag, "差值是：" + sessionLength);
		totalPlayTime += sessionLength;
		KarmaLog.logMessage(logTag, "游戏时长：" + totalPlayTime);
		sessionStart = sessionEnd;
		currentBean.setNum(String.valueOf(totalPlayTime));

		GSBean prev = GSBean.getBaseBean(context);
		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));
		currentBean.setTransId("");
		currentBean.setGoodsName("");
		GSBean.copyValue(currentBean, bak);
		eventSender.dispatchLogout(context, bak);
	}

	/**
	 * Does nothing when uninitialized or new GS. Castle level is set before the builders, so it
	 * reaches the common info and its cache. Level, vip and num are set afterwards, so they appear
	 * on the dispatched bean and stay on currentBean.
	 */
	public synchronized static void createRole2(String roleId, String roleName,
			String accountId, String serverId, Context context) {
		KarmaLog.logMessage(logTag,
				"----------------------createRole()------------------------------");
		if (!initialized || KarmaSDK.getInstance().isNewGS()) {
			KarmaLog.logMessage(logTag, "gssdk has not init or newGS");
			return;
		}
		KarmaLog.logMessage(logTag, "----------------------createRole()"
				+ "--" + "roleid:" + roleId + ",userid:" + accountId
				+ ",rolename:" + roleName);
		GSBean bak = GSBean.getBaseBean(context);

		currentBean.setRole(roleName);
		currentBean.setAccountId(accountId);
		currentBean.setServerId(serverId);
		currentBean.setCastleLevel(StringTables.strings[76]);
		currentBean.setHumanId(roleId);
		currentBean.setEventItemId(roleId);

		GSBean prev = GSBean.getBaseBean(context);
		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		// Built with false, so the role id goes out as the business item id.
		currentBean.setSource(GSReporter.createSourceInfo(context, prev, false));
		currentBean.setLevel(StringTables.strings[76]);
		currentBean.setVip(StringTables.strings[75]);
		currentBean.setTransId("");
		currentBean.setNum(StringTables.strings[75]);

		currentBean.setGoodsName("");
		GSBean.copyValue(currentBean, bak);
		eventSender.dispatchCreateRole(context, bak);
	}

	/**
	 * Closes the timing span the same way as logout2. gameExited is set only after the exit
	 * dispatch, so any later onPause3 reports nothing.
	 */
	public static synchronized void exit2(Context context) {
		KarmaLog.logMessage(logTag,
				"-----------------------------exit()----------------------------");
		if (!initialized) {
			KarmaLog.logMessage(logTag, "gssdk has not init");
			return;
		}
		GSBean bak = GSBean.getBaseBean(context);

		long sessionEnd = GameHelp.getCurrentTimeSeconds();
		KarmaLog.logMessage(logTag, "挂起时间点：" + sessionEnd);
		long sessionLength = sessionEnd - sessionStart;
		KarmaLog.logMessage(logTag, "差值是：" + sessionLength);
		totalPlayTime += sessionLength;
		KarmaLog.logMessage(logTag, "游戏时长：" + totalPlayTime);
		sessionStart = sessionEnd;
		currentBean.setNum(String.valueOf(totalPlayTime));
		GSBean prev = GSBean.getBaseBean(context);
		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));
		currentBean.setTransId("");
		currentBean.setGoodsName("");
		GSBean.copyValue(currentBean, bak);
		eventSender.dispatchExit(context, bak);
		gameExited = true;
	}

	/**
	 * Lifecycle reports dispatch currentBean itself instead of a separate bak bean. Trans id and
	 * goods name are blanked after the builders, which read neither field.
	 */
	public synchronized static void onCreate3(Context context) {
		KarmaLog.logMessage(logTag,
				"-----------------------------onCreate()----------------------------");
		if (!initialized) {
			KarmaLog.logMessage(logTag, "gssdk has not init");
			return;
		}
		GSBean prev = GSBean.getBaseBean(context);

		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));
		currentBean.setTransId("");
		currentBean.setGoodsName("");
		eventSender.dispatchCreate(context, currentBean);
	}

	/**
	 * Same build as onCreate3, dispatched as a destroy event.
	 */
	public synchronized static void onDestroy3(Context context) {
		KarmaLog.logMessage(logTag,
				"-----------------------------onDestroy()----------------------------");
		if (!initialized) {
			KarmaLog.logMessage(logTag, "gssdk has not init");
			return;
		}
		GSBean prev = GSBean.getBaseBean(context);

		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));
		currentBean.setTransId("");
		currentBean.setGoodsName("");
		eventSender.dispatchDestroy(context, currentBean);
	}

	/**
	 * Same lifecycle build. The distributor also gets requestCode and the result intent along with
	 * currentBean.
	 */
	public synchronized static void onActivityResult3(int requestCode,
			int resultCode, Intent data, Context context) {
		KarmaLog.logMessage(logTag,
				"-----------------------------onActivityResult()----------------------------");
		if (!initialized) {
			KarmaLog.logMessage(logTag, "gssdk has not init");
			return;
		}
		GSBean prev = GSBean.getBaseBean(context);

		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));
		currentBean.setTransId("");
		currentBean.setGoodsName("");
		eventSender.dispatchActivityResult(context, requestCode, data,
				currentBean);
	}

	/**
	 * Same lifecycle build, dispatched as a new-intent event with currentBean only.
	 */
	public synchronized static void onNewIntent3(Intent intent, Context context) {
		KarmaLog.logMessage(logTag,
				"-----------------------------onNewIntent()----------------------------");
		if (!initialized) {
			KarmaLog.logMessage(logTag, "gssdk has not init");
			return;
		}
		GSBean prev = GSBean.getBaseBean(context);

		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));
		currentBean.setTransId("");
		currentBean.setGoodsName("");
		eventSender.dispatchNewIntent(context, currentBean);
	}

	/**
	 * Returns without timing once exit2 has run. Otherwise it closes the span like logout2: a
	 * resume at 1000 and a pause at 1060 add 60 to totalPlayTime, and the new total goes out as
	 * num.
	 */
	public static synchronized void onPause3(Context context) {
		KarmaLog.logMessage(logTag,
				"-----------------------------onPause()----------------------------");
		if (!initialized) {
			KarmaLog.logMessage(logTag, "gssdk has not init");
			return;
		}
		if (gameExited) {
			KarmaLog.logMessage(logTag, "已经退出游戏");
			return;
		}
		long sessionEnd = GameHelp.getCurrentTimeSeconds();
		KarmaLog.logMessage(logTag, "挂起时间点：" + sessionEnd);
		long sessionLength = sessionEnd - sessionStart;
		KarmaLog.logMessage(logTag, "差值是：" + sessionLength);
		totalPlayTime += sessionLength;
		KarmaLog.logMessage(logTag, "游戏时长：" + totalPlayTime);
		sessionStart = sessionEnd;
		currentBean.setNum(String.valueOf(totalPlayTime));
		// Blanked before the builders here rather than after, which makes no difference because
		// neither builder reads these fields.
		currentBean.setTransId("");
		currentBean.setGoodsName("");
		GSBean prev = GSBean.getBaseBean(context);

		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));
		eventSender.dispatchPause(context, currentBean);
	}

	/**
	 * Does nothing when uninitialized or new GS. Castle is set before the builders so
	 * createCommonInfo can cache it. Transaction id, amount, level and goods name stay on
	 * currentBean until a later report blanks or overwrites them.
	 */
	public synchronized static void pay3(String transId, String num,
			String level, String goodsName, Context context, String castle) {
		KarmaLog.logMessage(logTag,
				"-----------------------------pay()----------------------------");
		if (!initialized || KarmaSDK.getInstance().isNewGS()) {
			KarmaLog.logMessage(logTag, "gssdk has not init or newGS");
			return;
		}
		GSBean bak = GSBean.getBaseBean(context);

		currentBean.setTransId(transId);
		currentBean.setNum(num);
		currentBean.setLevel(level);
		currentBean.setGoodsName(goodsName);
		currentBean.setCastleLevel(castle);

		GSBean prev = GSBean.getBaseBean(context);
		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));
		GSBean.copyValue(currentBean, bak);
		eventSender.dispatchPay(context, bak);
	}

	/**
	 * Same lifecycle build with trans id and goods name blanked first, dispatched as a restart
	 * event.
	 */
	public static synchronized void onRestart3(Context context) {
		KarmaLog.logMessage(logTag,
				"-----------------------------onRestart()----------------------------");
		if (!initialized) {
			KarmaLog.logMessage(logTag, "gssdk has not init");
			return;
		}
		currentBean.setTransId("");
		currentBean.setGoodsName("");
		GSBean prev = GSBean.getBaseBean(context);

		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));

		eventSender.dispatchRestart(context, currentBean);
	}

	/**
	 * Opens a timing span on every call, even before init. The first call only clears firstLaunch
	 * and returns, so launch itself is never reported as a resume. Later calls set num to
	 * strings[75] and report.
	 */
	public static synchronized void onResume3(Context context) {
		KarmaLog.logMessage(logTag,
				"-----------------------------onResume()----------------------------");
		sessionStart = GameHelp.getCurrentTimeSeconds();
		KarmaLog.logMessage(logTag, "激活时间点：" + sessionStart + firstLaunch);
		if (firstLaunch) {
			KarmaLog.logMessage(logTag, "首次启动");
			firstLaunch = false;
			return;
		}
		if (!initialized) {
			KarmaLog.logMessage(logTag, "gssdk has not init");
			return;
		}
		KarmaLog.logMessage(logTag, "非首次启动");
		currentBean.setTransId("");
		currentBean.setGoodsName("");
		currentBean.setNum(StringTables.strings[75]);

		GSBean prev = GSBean.getBaseBean(context);
		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));

		eventSender.dispatchResume(context, currentBean);
	}

	/**
	 * Same lifecycle build, dispatched as a start event.
	 */
	public static synchronized void onStart3(Context context) {
		KarmaLog.logMessage(logTag,
				"-----------------------------onStart()----------------------------");
		if (!initialized) {
			KarmaLog.logMessage(logTag, "gssdk has not init");
			return;
		}
		currentBean.setTransId("");
		currentBean.setGoodsName("");
		GSBean prev = GSBean.getBaseBean(context);
		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));
		eventSender.dispatchStart(context, currentBean);
	}

	/**
	 * Same lifecycle build, dispatched as a stop event.
	 */
	public static synchronized void onStop3(Context context) {
		KarmaLog.logMessage(logTag,
				"-----------------------------onStop()----------------------------");
		if (!initialized) {
			KarmaLog.logMessage(logTag, "gssdk has not init");
			return;
		}
		currentBean.setTransId("");
		currentBean.setGoodsName("");
		GSBean prev = GSBean.getBaseBean(context);
		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));
		eventSender.dispatchStop(context, currentBean);
	}

	/**
	 * Does nothing when uninitialized or new GS. The level is sent both as level and as num, and
	 * castle goes through the common-info cache.
	 */
	public static synchronized void levelUp2(String level, Context context,
			String castle) {
		KarmaLog.logMessage(logTag,
				"-----------------------------levelUp()----------------------------");
		if (!initialized || KarmaSDK.getInstance().isNewGS()) {
			KarmaLog.logMessage(logTag, "gssdk has not init or newGS");
			return;
		}
		GSBean bak = GSBean.getBaseBean(context);

		currentBean.setLevel(level);
		currentBean.setNum(level);
		currentBean.setCastleLevel(castle);

		GSBean prev = GSBean.getBaseBean(context);
		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));
		currentBean.setTransId("");
		currentBean.setGoodsName("");
		GSBean.copyValue(currentBean, bak);

		eventSender.dispatchLevelUp(context, bak);
	}

	/**
	 * Checks only initialized, not new GS. Goods name stays on the dispatched bean, and transId is
	 * blanked after the builders.
	 */
	public static synchronized void moneyChange2(String num, String level,
			String goodsName, Context context) {
		KarmaLog.logMessage(logTag,
				"-----------------------------moneyChange()----------------------------");
		if (!initialized) {
			KarmaLog.logMessage(logTag, "gssdk has not init");
			return;
		}
		GSBean bak = GSBean.getBaseBean(context);

		currentBean.setNum(num);
		currentBean.setLevel(level);
		currentBean.setGoodsName(goodsName);

		GSBean prev = GSBean.getBaseBean(context);
		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, true));
		currentBean.setTransId("");
		GSBean.copyValue(currentBean, bak);

		eventSender.dispatchMoneyChange(context, bak);
	}

	/**
	 * Reports the scene id as the business item id with action strings[218]. It is built with
	 * false so the business attributes are included, and the empty user-defined id keeps the event
	 * id entry out.
	 */
	public static synchronized void sceneComplete2(String completeSceneId,
			Context context) {
		KarmaLog.logMessage(logTag,
				"----------------------sceneComplete()------------------------------");
		if (!initialized) {
			KarmaLog.logMessage(logTag, "gssdk has not init");
			return;
		}
		KarmaLog.logMessage(logTag, "----------------------sceneComplete()"
				+ "---" + completeSceneId);

		GSBean bak = GSBean.getBaseBean(context);

		currentBean.setUserDefinedEventId("");
		currentBean.setEventItemId(completeSceneId);
		currentBean.setEventAction(StringTables.strings[218]);
		currentBean.setEventItemAttr(null);

		GSBean prev = GSBean.getBaseBean(context);
		GSBean.copyValue(currentBean, prev);
		currentBean.setCommonInfo(GSReporter.createCommonInfo(context, prev));
		currentBean
				.setSource(GSReporter.createSourceInfo(context, prev, false));
		currentBean.setTransId("");
		currentBean.setNum(StringTables.strings[75]);
		currentBean.setGoodsName("");
		GSBean.copyValue(currentBean, bak);
		eventSender.dispatchSceneComplete(context, bak);
	}

	/**
	 * Replaces the cached value that createCommonInfo uses whenever the reported bean has no
	 * castle level.
	 */
	public static synchronized void setCastleLevel(String castle) {
		GSReporter.castleLevel = castle;
	}

	/**
	 * Returns at once under new GS. The two listed event ids fire an ad tracking event before the
	 * initialized check, so they are tracked even before init. A null event id throws at equals
	 * and is only logged by the outer catch.
	 */
	public static synchronized void userDefinedEvent2(DataBean dataBean,
			Context context) {
		try {
			KarmaLog.logMessage(logTag,
					"----------------------userDefinedEvent()------------------------------");
			if (KarmaSDK.getInstance().isNewGS()) {
				KarmaLog.logMessage(logTag,
						"oh no,dont call this function by new GS");
				return;
			}

			String eventId = dataBean.getUserDefinedEventId();
			if (eventId.equals(StringTables.strings[220])) {
				EventBean eb = new EventBean("AdjustLoadOver", "");
				AdManager.getInstance().trackEvent(eb);
			} else if (eventId.equals("join_allaince")) {
				EventBean eb = new EventBean("AdjustJoinGroup", "");
				AdManager.getInstance().trackEvent(eb);
			}

			if (!initialized) {
				KarmaLog.logMessage(logTag, "gssdk has not init");
				return;
			}
			KarmaLog.logMessage(logTag, "----------------------userDefinedEvent()"
					+ "--" + dataBean.getUserDefinedEventId());

			GSBean bak = GSBean.getBaseBean(context);

			currentBean.setUserDefinedEventId(eventId);
			currentBean.setEventItemId(dataBean.getEventItemId());
			currentBean.setEventAction(dataBean.getEventAction());
			// Item attributes arrive as a JSON string. If Gson cannot parse it, the stripped raw
			// text goes under an "exception" key so the event is still sent.
			try {
				currentBean.setEventItemAttr((new Gson()).fromJson(
						dataBean.getEventItemAttr(), JsonObject.class));
			} catch (Exception ex) {
				JsonObject j = new JsonObject();
				String attrs = JsonKeySorter.stripSpecialChars(dataBean
						.getEventItemAttr());
				j.addProperty("exception", attrs);
				currentBean.setEventItemAttr(j);
			}

			currentBean.setEventType(dataBean.getEventType());
			currentBean.setEventDesc(dataBean.getEventDesc());

			GSBean prev = GSBean.getBaseBean(context);
			GSBean.copyValue(currentBean, prev);
			currentBean.setCommonInfo(GSReporter.createCommonInfo(context,
					prev));
			// Built with false, so the source carries the event id when non-empty plus all five
			// business fields.
			currentBean.setSource(GSReporter.createSourceInfo(context, prev,
					false));

			currentBean.setTransId("");
			currentBean.setNum(StringTables.strings[75]);
			currentBean.setGoodsName("");
			GSBean.copyValue(currentBean, bak);
			eventSender.dispatchUserDefinedEvent(context, bak);
		} catch (Exception ex) {
			KarmaLog.logException(ex.toString());
		}
	}

	/**
	 * Passes the upload bean straight to the distributor without touching currentBean. Unlike
	 * userDefinedEvent2, the ad tracking here runs only after the initialized check, and a null
	 * event id throws uncaught at equals.
	 */
	public static synchronized void upload(Context context,
			UploadDataBean uploadData) {
		KarmaLog.logMessage(logTag, (new Gson()).toJson(uploadData));
		if (!initialized) {
			return;
		}

		String eventId = uploadData.getEventId();
		if (eventId.equals(StringTables.strings[220])) {
			EventBean eb = new EventBean("AdjustLoadOver", "");
			AdManager.getInstance().trackEvent(eb);
		} else if (eventId.equals("join_allaince")) {
			EventBean eb = new EventBean("AdjustJoinGroup", "");
			AdManager.getInstance().trackEvent(eb);
		}
		eventSender.dispatchGameEvent(context, uploadData);
	}

	/**
	 * Forwards the bean as an SDK-internal event once initialized, with no ad tracking and no bean
	 * build.
	 */
	public static synchronized void sendUploadData(Context applicationContext,
			UploadDataBean uploadData) {
		KarmaLog.logMessage(logTag, (new Gson()).toJson(uploadData));
		if (!initialized) {
			return;
		}
		eventSender.dispatchSdkInnerEvent(applicationContext, uploadData);
	}
}
