/*
 * Handles order and payment side tasks for the SDK. It starts activities that carry order extras,
 * and if a start fails it reports a pay-funnel failure event. It collects locally stored failed
 * purchase rows, both history and current, uploads them, and deletes them once the server accepts
 * them. It also fetches a server order number and calls static methods on a payment class that is
 * loaded by name. The static hasHistoryFailData flag is shared across calls: after it is cleared,
 * later report runs skip the history query for the rest of the process.
 */
package com.jaltevia.user.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonKeySorter;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTables;
import com.jaltevia.user.bean.KarmaOrderBean;
import com.jaltevia.user.dialog.LoadingDialog;
import com.jaltevia.user.manager.PluginManager;
import com.jaltevia.user.manager.UserManager;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderUtils {
	/**
	 * Starts true and is only ever cleared, by collectFailData when a history query returns no
	 * rows. Once it is false, every later history collection returns at once without touching the
	 * database.
	 */
	private static boolean hasHistoryFailData = true;

	/**
	 * Keys and values are copied pairwise as string extras only when both arrays are non-null and
	 * of equal length. For example, 2 keys with 3 values add no string extras at all, though the
	 * order is still added.
	 */
	public static void openActivity(Activity activity, Class<?> activityClass,
						 String[] keys, String[] values,
						 Serializable order) {
		try {
			Intent intent = new Intent();
			intent.setClass(activity, activityClass);
			Bundle extras = new Bundle();
			if (keys != null && values != null
					&& keys.length == values.length) {
				for (int i = 0; i < keys.length; i++) {
					extras.putString(keys[i],
							values[i]);
				}
			}
			if (order != null) {
				extras.putSerializable(StringTables.strings[70], order);
			}
			intent.putExtras(extras);
			activity.startActivity(intent);
		} catch (Exception e) {
			KarmaLog.logException("KarmaUtils-openActivity:"
					+ e.toString());
			UserOrder userOrder = (UserOrder) order;
			if (order != null) {
				String payId = userOrder.getPayId();
				UserManager.getInstance().clearPayState();
				if (payId != null) {
					String transId = userOrder.getTransId();
					if (transId == null) {
						// A missing platform transaction id is replaced by the same table string
						// used for the third-party id.
						transId = StringTables.strings[101];
					}
					PayEventBean event = new PayEventBean(payId);
					event.setPayStatus(StringTables.strings[17]);
					event.setPlatformTransid(transId);
					event.setThirdTransid(StringTables.strings[101]);
					event.setStep(StringTables.strings[320]);
					event.setFailCode("32");
					event.setFailReason(JsonKeySorter
							.stripSpecialChars(e.toString()));
					event.setProductSn(getProductSnByMarkMsg(userOrder));
					event.setIap(userOrder.getProductId());
					event.setRetryTimes("0");
					String eventJson = new Gson().toJson(event);
					GameUtils.reportPayEvent(activity, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", eventJson);
				}
			}
		}
	}

	/**
	 * Appends each kept row as a three-entry map (transaction id, signed data, encrypted data) to
	 * the caller's list. The same list is passed for both kinds of failure, so one call's rows are
	 * added after the other's.
	 */
	private static void collectFailData(
			ArrayList<HashMap<String, String>> failedOrders,
			boolean isHistory) {
		long count = 0L;
		String label;
		if (isHistory) {
			if (!hasHistoryFailData) {
				KarmaLog.logMessage("KarmaUtils", "已经没有历史失败数据了，跳过查询");
				return;
			}
			label = "历史失败";
		} else {
			label = "本次失败";
		}
		KarmaSDK sdk = KarmaSDK.getInstance();
		Context context = sdk.getContext();
		// Which rows come back is decided by the database query from the isHistory flag and first
		// login time.
		Cursor cursor = sdk.getDatabase(context)
				.queryByFirstLoginTime(StringTables.strings[95], isHistory);

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					KarmaLog.logMessage("KarmaUtils", label + "插入");
					// count goes up for every row visited, including the one that triggers the break. After
					// a full batch it reads 21, though only 20 rows were read.
					count += 1L;
					// at most 20 records per query
					if (count > 20L) {
						break;
					}
					String transId = cursor.getString(cursor
							.getColumnIndex(StringTables.strings[204]));
					String signedData = cursor.getString(cursor
							.getColumnIndex(StringTables.strings[150]));
					String encryptedData = cursor
							.getString(cursor
									.getColumnIndex(StringTables.strings[236]));
					// Failures from this run are always kept. History rows are kept only if
					// GameHelp.isOrderValid(transId, 7) passes; the rest are deleted from the
					// database here and are not reported.
					if (!isHistory) {
						HashMap<String, String> row = new HashMap<String, String>();
						row.put(StringTables.strings[204], transId);
						row.put(StringTables.strings[150], signedData);
						row.put(StringTables.strings[236], encryptedData);
						failedOrders.add(row);
					} else if (GameHelp.isOrderValid(transId, 7)) {
						HashMap<String, String> row = new HashMap<String, String>();
						row.put(StringTables.strings[204], transId);
						row.put(StringTables.strings[150], signedData);
						row.put(StringTables.strings[236], encryptedData);
						failedOrders.add(row);
					} else {
						KarmaLog
								.logMessage("KarmaUtils", "删除过期的google订单"
										+ transId);
						Context currentContext = KarmaSDK.getInstance()
								.getContext();
						if (currentContext != null) {
							KarmaSDK.getInstance().getDatabase(currentContext)
									.deleteRows(StringTables.strings[95], transId);
						}
					}
				}
			} catch (Exception e) {
				// A read error ends the loop, but rows already appended stay in the list; the
				// finally block closes the cursor either way.
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		KarmaLog.logMessage("KarmaUtils", label + "共有"
				+ count + "条");
		// count also takes in expired rows that were deleted, so the flag is cleared only when the query
		// returned no rows at all.
		if ((isHistory) && (count == 0L))
			hasHistoryFailData = false;
	}

	/**
	 * Posts an empty form. On code 200 the message field is parsed as JSON and its id field,
	 * defaulting to an empty string, becomes the transaction id. Other codes give a bean with a
	 * null id. A null response, or a 200 whose message is not JSON, returns null.
	 */
	public static KarmaOrderBean getUserOrderNumber() {
		try {
			String url = GameHelp.getUserUrl() + StringTables.interfaces[6];
			JSONObject response;
			if ((response = ConnectionNet.postForm(url, null,
					KarmaSDK.getInstance().getContext())) != null) {
				int code = response.optInt(StringTables.strings[26]);
				String message = response.optString(StringTables.strings[27]);
				if (code == 200) {
					JSONObject body = new JSONObject(message);
					String transId = body.optString(StringTables.strings[62], "");
					return new KarmaOrderBean(code, message, transId);
				}
				return new KarmaOrderBean(code, message, null);
			}
		} catch (Exception e) {
			KarmaLog.logException("KameUtils-getUserOrderNumber:"
					+ e.toString());
		}
		return null;
	}

	/**
	 * History rows are gathered before this run's rows, so with both queries full the list holds
	 * up to 40 entries.
	 */
	public static void reportGoogleFailData(Activity activity) {
		ArrayList<HashMap<String, String>> failedOrders = new ArrayList<HashMap<String, String>>();
		// 收集历史失败数据
		collectFailData(failedOrders, true);
		// 收集本次的失败数据
		collectFailData(failedOrders, false);
		// 如果没有大于0直接返回
		KarmaLog.logMessage("KarmaUtils ", "上报google订单：" + failedOrders.size()
				+ "条数据");
		if (failedOrders.size() == 0) {
			return;
		}

		// Each uploaded entry carries only the signed and encrypted data; transaction ids stay
		// local and are used only for the later delete.
		JSONArray reportArray = new JSONArray();
		for (HashMap<String, String> row : failedOrders) {
			JSONObject entry =new JSONObject();
			try {
				entry.putOpt(StringTables.strings[57],
						row.get(StringTables.strings[150]));
				entry.putOpt(StringTables.strings[46],
						row.get(StringTables.strings[236]));
				reportArray.put(entry);
			} catch (JSONException e) {
				// An entry whose put fails is logged and left out of the upload array.
				KarmaLog.logException("KarmaUtils-reportFailData:"
						+ e.toString());
			}
		}

		String url = GameHelp.getUserUrl() + StringTables.interfaces[14];
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(StringTables.strings[44], reportArray.toString());
		JSONObject response = ConnectionNet.postForm(url, params, activity);
		if (response == null) {
			return;
		}

		// Rows are deleted only when both the outer code and the code inside the message equal
		// 200. Any other outcome, or a null response, leaves them stored so the next report
		// collects them again.
		int code = response.optInt(StringTables.strings[26]);
		if (code != 200) {
			return;
		}

		String message = response.optString(StringTables.strings[27]);
		try {
			JSONObject body = new JSONObject(message);
			int deleteCode = body.optInt(StringTables.strings[54]);
			if (deleteCode != 200) {
				return;
			}

			// The empty list returned earlier, so this branch sees one or more rows. Two or more
			// rows are removed with one batch delete over all collected ids, and exactly one row
			// uses the single-row delete.
			if (failedOrders.size() != 1) {
				List<String> transIds = new ArrayList<String>();
				for (HashMap<String, String> row : failedOrders) {
					transIds.add(row.get(StringTables.strings[204]));
				}

				KarmaSDK.getInstance()
						.getDatabase(activity)
						.deleteRowsBatch(StringTables.strings[95],
								transIds);
				KarmaLog.logMessage("KarmaUtils", "批量删除google订单");
			} else {
				KarmaLog.logMessage("KarmaUtils", "删除google订单");
				KarmaSDK.getInstance()
						.getDatabase(activity)
						.deleteRows(StringTables.strings[95],
										failedOrders.get(0).get(StringTables.strings[204]));
			}
		} catch (JSONException e) {
			KarmaLog.logException("KarmaUtils-reportFailData:" + e.toString());
		}
	}

	/**
	 * Both cancel flags are set before show, so the dialog cannot be dismissed by back or by an
	 * outside touch from the moment it appears. The same instance is returned for chaining.
	 */
	public static LoadingDialog showNonCancelableDialog(
			LoadingDialog dialog) {
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Acts only when the pay implementation string contains the table marker and the stored token
	 * preference is non-empty. It then invokes the loaded class's static method that takes a
	 * Context, passing the plugin manager's activity. The four reflection exceptions are logged,
	 * not thrown.
	 */
	public static void initGooglePriceList() {
			String strPayImpl = GameHelp.getPayImpl();
			KarmaLog.logMessage("KarmaUtils-", "initGooglePriceList 调用" + strPayImpl);
			if(strPayImpl.contains(StringTables.strings[267]))
			{
				final String googleToken = GameUtils.getDefaultPref(KarmaSDK.getInstance().getContext(), StringTables.strings[12]);
				if(!TextUtils.isEmpty(googleToken))
				{
					KarmaLog.logMessage("KarmaUtils-", "initGooglePriceList token 不为空");
						final Class<?> clazz = GameUtils.loadClass(StringTables.strings[271]);
						Method method = null;
						try {
							method = clazz.getMethod(StringTables.strings[307], android.content.Context.class);
							method.invoke(null, PluginManager.getInstance().getActivity());
						}
						catch (IllegalAccessException e) {
							KarmaLog.logException(e.toString());
						}
						catch(IllegalArgumentException e){
							KarmaLog.logException(e.toString());
						}
						catch(InvocationTargetException e){
							KarmaLog.logException(e.toString());
						}
						catch(NoSuchMethodException e){
							e.printStackTrace();
						}
				}
			}
			else
				KarmaLog.logMessage("KarmaUtils-", "initGooglePriceList 没有谷歌支付");
	}

/**
 * Uses the same two gates as initGooglePriceList, then invokes the loaded class's static
 * no-argument dispose method.
 */
public static void disposeGooglePriceList() {
	String strPayImpl = GameHelp.getPayImpl();
	KarmaLog.logMessage("KarmaUtils-", "initGooglePriceList 调用" + strPayImpl);
	if(strPayImpl.contains(StringTables.strings[267])){
		final String googleToken = GameUtils.getDefaultPref(KarmaSDK.getInstance().getContext(), StringTables.strings[12]);
		if(!TextUtils.isEmpty(googleToken)){
		KarmaLog.logMessage("KarmaUtils-", "initGooglePriceList token 不为空");
			final Class<?> clazz = GameUtils.loadClass(StringTables.strings[271]);
			Method method = null;
			try {
				method = clazz.getMethod("dispose");
				method.invoke(null);
			} catch (IllegalAccessException e) {
				KarmaLog.logException(e.toString());
			} catch (IllegalArgumentException e) {
				KarmaLog.logException(e.toString());
			} catch (InvocationTargetException e) {
				KarmaLog.logException(e.toString());
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	else
		KarmaLog.logMessage("KarmaUtils-", "initGooglePriceList 没有谷歌支付");
}
	/**
	 * The context is cast to Activity, so any other Context fails the cast and reaches the catch.
	 * The callback gets 1089 when the Play services check returns false, and 400 for any
	 * exception. On the success path this method never calls the callback itself; the invoked
	 * checkPayService receives it.
	 */
	public static void checkPayService(Context context,CheckPayCB callback){
		try {
			boolean hasGplay = GameHelp.checkGooglePlayServices((Activity)context, true);
			if(hasGplay){
				final Class<?> clazz = GameUtils.loadClass(StringTables.strings[271]);
				final Method method = clazz.getMethod("checkPayService",
						Context.class,CheckPayCB.class);
				method.invoke(null, context,callback);
			}
			else
				callback.onFailed(1089, "no gp service");
		}
		catch (Exception e) {
			callback.onFailed(400, "sdk exception");
		}
	}
	/**
	 * Returns null when order is null, when its mark message is not JSON, or when it has no productSn
	 * key.
	 */
	public static String getProductSnByMarkMsg(UserOrder  order){
		try {
			if(order != null){
				JSONObject markMsg=new JSONObject(order.getMarkMsg());
				if(markMsg.has("productSn")){
					return 	markMsg.getString("productSn");
				}
			}
		} catch (Exception e) {
			KarmaLog.logException("getProductSnByMarkMsg" + e.toString());
		}
		return  null;
	}
	/**
	 * Unlike the price list calls, this one needs no stored token, only the pay implementation
	 * marker. Every exception from the lookup or the invoke is caught and logged.
	 */
	public static void checkUnConsumeItems(){
		String strPayImpl = GameHelp.getPayImpl();
		KarmaLog.logMessage("KarmaUtils-", "checkUnConsumeItems 调用" + strPayImpl);
		if(strPayImpl.contains(StringTables.strings[267])){
				final Class<?> clazz = GameUtils.loadClass(StringTables.strings[271]);
				Method method = null;
				try {
					method = clazz.getMethod("checkUnConsumeItems", android.content.Context.class);
					method.invoke(null, PluginManager.getInstance().getActivity());
				}
				catch (Exception e) {
					KarmaLog.logException(e.toString());
				}
		}
		else
			KarmaLog.logMessage("KarmaUtils-", "checkUnConsumeItems 没有谷歌支付");
	}
}
