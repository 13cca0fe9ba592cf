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
	 * Starts true and is set false once a history query returns no rows. After that, history
	 * queries are skipped for the rest of the process, and nothing here sets it back.
	 */
	private static boolean hasHistoryFailData = true;

	/**
	 * Keys and values are paired by index. If either array is null or the lengths differ, no
	 * strings are added at all.
	 */
	public static void openActivity(Activity paramActivity, Class<?> paramClass,
						 String[] paramArrayOfString1, String[] paramArrayOfString2,
						 Serializable paramSerializable) {
		try {
			Intent localIntent = new Intent();
			localIntent.setClass(paramActivity, paramClass);
			Bundle localBundle = new Bundle();
			if (paramArrayOfString1 != null && paramArrayOfString2 != null
					&& paramArrayOfString1.length == paramArrayOfString2.length) {
				for (int i = 0; i < paramArrayOfString1.length; i++) {
					localBundle.putString(paramArrayOfString1[i],
							paramArrayOfString2[i]);
				}
			}
			if (paramSerializable != null) {
				localBundle.putSerializable(StringTables.strings[70], paramSerializable);
			}
			localIntent.putExtras(localBundle);
			paramActivity.startActivity(localIntent);
		} catch (Exception localException) {
			KarmaLog.logException("KarmaUtils-openActivity:"
					+ localException.toString());
			// The pay state is cleared whenever an order object was passed, even if it has no pay
			// id. A failure event is reported only when a pay id exists.
			UserOrder localUserOrder2 = (UserOrder) paramSerializable;
			if (paramSerializable != null) {
				String str1 = localUserOrder2.getPayId();
				UserManager.getInstance().clearPayState();
				if (str1 != null) {
					String str2 = localUserOrder2.getTransId();
					// A missing trans id falls back to the same placeholder used for the
					// third-party trans id.
					if (str2 == null) {
						str2 = StringTables.strings[101];
					}
					PayEventBean localPayEventBean = new PayEventBean(str1);
					localPayEventBean.setPayStatus(StringTables.strings[17]);
					localPayEventBean.setPlatformTransid(str2);
					localPayEventBean.setThirdTransid(StringTables.strings[101]);
					localPayEventBean.setStep(StringTables.strings[320]);
					localPayEventBean.setFailCode("32");
					localPayEventBean.setFailReason(JsonKeySorter
							.stripSpecialChars(localException.toString()));
					localPayEventBean.setProductSn(getProductSnByMarkMsg(localUserOrder2));
					localPayEventBean.setIap(localUserOrder2.getProductId());
					localPayEventBean.setRetryTimes("0");
					String str3 = new Gson().toJson(localPayEventBean);
					GameUtils.reportPayEvent(paramActivity, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", str3);
				}
			}
		}
	}

	private static void collectFailData(
			ArrayList<HashMap<String, String>> paramArrayList,
			boolean paramBoolean) {
		long l = 0L;
		String str1;
		if (paramBoolean) {
			if (!hasHistoryFailData) {
				KarmaLog.logMessage("KarmaUtils", "已经没有历史失败数据了，跳过查询");
				return;
			}
			str1 = "历史失败";
		} else {
			str1 = "本次失败";
		}
		KarmaSDK localKarmaSDK = KarmaSDK.getInstance();
		Context localContext1 = localKarmaSDK.getContext();
		Cursor localCursor2 = localKarmaSDK.getDatabase(localContext1)
				.queryByFirstLoginTime(StringTables.strings[95], paramBoolean);

		if (localCursor2 != null) {
			try {
				while (localCursor2.moveToNext()) {
					KarmaLog.logMessage("KarmaUtils", str1 + "插入");
					// l counts every row visited, including the one that triggers the break. After
					// a full batch it reads 21, though only 20 rows were read.
					l += 1L;
					// at most 20 records per query
					if (l > 20L) {
						break;
					}
					String str2 = localCursor2.getString(localCursor2
							.getColumnIndex(StringTables.strings[204]));
					String str3 = localCursor2.getString(localCursor2
							.getColumnIndex(StringTables.strings[150]));
					String str4 = localCursor2
							.getString(localCursor2
									.getColumnIndex(StringTables.strings[236]));
					// Failures from this run are always kept. History rows are kept only if
					// GameHelp.isOrderValid(str2, 7) passes; the rest are deleted from the
					// database here and are not reported.
					if (!paramBoolean) {
						HashMap<String, String> localHashMap = new HashMap<String, String>();
						localHashMap.put(StringTables.strings[204], str2);
						localHashMap.put(StringTables.strings[150], str3);
						localHashMap.put(StringTables.strings[236], str4);
						paramArrayList.add(localHashMap);
					} else if (GameHelp.isOrderValid(str2, 7)) {
						HashMap<String, String> localHashMap = new HashMap<String, String>();
						localHashMap.put(StringTables.strings[204], str2);
						localHashMap.put(StringTables.strings[150], str3);
						localHashMap.put(StringTables.strings[236], str4);
						paramArrayList.add(localHashMap);
					} else {
						KarmaLog
								.logMessage("KarmaUtils", "删除过期的google订单"
										+ str2);
						Context localContext2 = KarmaSDK.getInstance()
								.getContext();
						if (localContext2 != null) {
							KarmaSDK.getInstance().getDatabase(localContext2)
									.deleteRows(StringTables.strings[95], str2);
						}
					}
				}
			} catch (Exception localException) {
				// An exception stops the loop but keeps the rows already collected. The cursor is
				// closed in either case.
				localException.printStackTrace();
			} finally {
				localCursor2.close();
			}
		}

		KarmaLog.logMessage("KarmaUtils", str1 + "共有"
				+ l + "条");
		// l also counts expired rows that were deleted, so the flag is cleared only when the query
		// returned no rows at all.
		if ((paramBoolean) && (l == 0L))
			hasHistoryFailData = false;
	}

	/**
	 * Returns null when there is no response or any exception occurs. A non-200 code returns the
	 * raw message with a null third field. For 200, the message must parse as JSON, and a missing
	 * field yields "".
	 */
	public static KarmaOrderBean getUserOrderNumber() {
		try {
			StringBuilder localStringBuilder = new StringBuilder(
					String.valueOf(GameHelp.getUserUrl()));
			String str = localStringBuilder.append(StringTables.interfaces[6]).toString();
			JSONObject localJSONObject1;
			if ((localJSONObject1 = ConnectionNet.postForm(str, null,
					KarmaSDK.getInstance().getContext())) != null) {
				int i = localJSONObject1.optInt(StringTables.strings[26]);
				String str1 = localJSONObject1.optString(StringTables.strings[27]);
				if (i == 200) {
					JSONObject localJSONObject2 = new JSONObject(str1);
					String str2 = localJSONObject2.optString(StringTables.strings[62], "");
					return new KarmaOrderBean(i, str1, str2);
				}
				return new KarmaOrderBean(i, str1, null);
			}
		} catch (Exception localException) {
			KarmaLog.logException("KameUtils-getUserOrderNumber:"
					+ localException.toString());
		}
		return null;
	}

	/**
	 * Gathers history rows first, then this run's rows, and reports both in one request. Local
	 * rows are deleted only after the server confirms.
	 */
	public static void reportGoogleFailData(Activity pActivity) {
		ArrayList<HashMap<String, String>> mArrayList = new ArrayList<HashMap<String, String>>();
		// 收集历史失败数据
		collectFailData(mArrayList, true);
		// 收集本次的失败数据
		collectFailData(mArrayList, false);
		// 如果没有大于0直接返回
		KarmaLog.logMessage("KarmaUtils ", "上报google订单：" + mArrayList.size()
				+ "条数据");
		if (mArrayList.size() == 0) {
			return;
		}

		// Only two fields per row are sent. The StringTables.strings[204] value stays local and is
		// used as the delete key.
		JSONArray mJSONArray = new JSONArray();
		for (HashMap<String, String> ha : mArrayList) {
			JSONObject mJSONObject =new JSONObject();
			try {
				mJSONObject.putOpt(StringTables.strings[57],
						ha.get(StringTables.strings[150]));
				mJSONObject.putOpt(StringTables.strings[46],
						ha.get(StringTables.strings[236]));
				mJSONArray.put(mJSONObject);
			} catch (JSONException e) {
				KarmaLog.logException("KarmaUtils-reportFailData:"
						+ e.toString());
			}
		}

		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder.append(GameHelp.getUserUrl());
		mStringBuilder.append(StringTables.interfaces[14]);
		String str1 = mStringBuilder.toString();
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put(StringTables.strings[44], mJSONArray.toString());
		JSONObject mJSONObject = ConnectionNet.postForm(str1, mHashMap, pActivity);
		// No response, an outer code other than 200, or an inner code other than 200 leaves every
		// row in the database for the next call.
		if (mJSONObject == null) {
			return;
		}

		int i = mJSONObject.optInt(StringTables.strings[26]);
		if (i != 200) {
			return;
		}

		String sSource = mJSONObject.optString(StringTables.strings[27]);
		try {
			JSONObject bJSONObject = new JSONObject(sSource);
			int deleteCode = bJSONObject.optInt(StringTables.strings[54]);
			if (deleteCode != 200) {
				return;
			}

			// A size of 0 returned earlier, so this chooses between a single delete and a batch
			// delete.
			if (mArrayList.size() != 1) {
				List<String> mStringyList = new ArrayList<String>();
				for (HashMap<String, String> ha : mArrayList) {
					mStringyList.add(ha.get(StringTables.strings[204]));
				}

				KarmaSDK.getInstance()
						.getDatabase(pActivity)
						.deleteRowsBatch(StringTables.strings[95],
								mStringyList);
				KarmaLog.logMessage("KarmaUtils", "批量删除google订单");
			} else {
				KarmaLog.logMessage("KarmaUtils", "删除google订单");
				KarmaSDK.getInstance()
						.getDatabase(pActivity)
						.deleteRows(StringTables.strings[95],
										(String) ((HashMap<String, String>) mArrayList
												.get(0)).get(StringTables.strings[204]));
			}
		} catch (JSONException e) {
			KarmaLog.logException("KarmaUtils-reportFailData:" + e.toString());
		}
	}

	/**
	 * Back presses and outside touches cannot dismiss the dialog. The same instance is returned so
	 * calls can be chained.
	 */
	public static LoadingDialog showNonCancelableDialog(
			LoadingDialog paramKarmaDialog) {
		paramKarmaDialog.setCancelable(false);
		paramKarmaDialog.setCanceledOnTouchOutside(false);
		paramKarmaDialog.show();
		return paramKarmaDialog;
	}

	/**
	 * Runs only when the pay implementation matches and a stored token is non-empty. invoke is
	 * given a null receiver, so the target must be a static method taking a Context.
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
 * Same guards as initGooglePriceList, but calls a static no-argument dispose. Its log lines reuse
 * the init labels.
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
	 * context must be an Activity. A failed cast, like any other exception, is reported as code
	 * 400. Missing Play services are reported as 1089.
	 */
	public static void checkPayService(Context context,CheckPayCB pcb1){
		try {
			boolean hasGplay = GameHelp.checkGooglePlayServices((Activity)context, true);
			if(hasGplay){
				final Class<?> clazz = GameUtils.loadClass(StringTables.strings[271]);
				final Method method = clazz.getMethod("checkPayService",
						Context.class,CheckPayCB.class);
				method.invoke(null, context,pcb1);
			}
			else
				pcb1.onFailed(1089, "no gp service");
		}
		catch (Exception e) {
			pcb1.onFailed(400, "sdk exception");
		}
	}
	/**
	 * Returns null when uo is null, when its mark message is not JSON, or when it has no productSn
	 * key.
	 */
	public static String getProductSnByMarkMsg(UserOrder  uo){
		try {
			if(uo != null){
				JSONObject jsON=new JSONObject(uo.getMarkMsg());
				if(jsON.has("productSn")){
					return 	jsON.getString("productSn");
				}
			}
		} catch (Exception e) {
			KarmaLog.logException("getProductSnByMarkMsg" + e.toString());
		}
		return  null;
	}
	/**
	 * Unlike initGooglePriceList, this does not require a stored token. Every exception is logged
	 * and swallowed.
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
