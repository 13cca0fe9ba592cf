/*
 * Process-wide entry point that holds the current Activity and hands login, pay, unbind and exit
 * requests on to the login, order and user helpers. getInstance builds a single instance on its
 * first call, and its constructor scans the third-party plugin config. UserManager posts every
 * result through getActivity, so setActivity must run before any flow that expects a callback. pay
 * registers the caller's PayCB with UserManager first, then either reports an unavailable-services
 * cancel or opens PayActivity.
 */
package com.jaltevia.user.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltevia.ad.core.AdManager;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.StringTables;
import com.jaltevia.user.login.GuestLoginTask;
import com.jaltevia.user.login.LoginUtils;
import com.jaltevia.user.login.OrderUtils;
import com.jaltevia.user.view.PayActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginManager {
	/**
	 * Holds at most one entry, keyed by table string 112. When several plugin names contain that
	 * key, the last one wins. The map is empty when the config is empty or fails to parse.
	 */
	private HashMap<String, String> pluginMap;

	private static PluginManager instance = null;
	private Activity activity = null;

	public PluginManager() {
		loadPlugins();
	}

	/**
	 * 插件管理单例模式
	 */
	public static PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
		
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	private void loadPlugins() {
		try {

			// Created before any parsing, so the map exists even when the config is empty or
			// parsing throws.
			pluginMap = new HashMap<String, String>();

			String pluginsJson = GameHelp.getThirdPlugin();
			if (TextUtils.isEmpty(pluginsJson)) {
				return;
			}

			// Expects a JSON array of objects, each with a name under table string 141. A missing
			// key throws, and the catch then stops the scan for all remaining entries.
			JSONArray plugins = new JSONArray(pluginsJson);
			int size = plugins.length();
			for (int i = 0; i < size; i++) {
				JSONObject pluginConfig = plugins.getJSONObject(i);
				String pluginName = pluginConfig
						.getString(StringTables.strings[141]);
				KarmaLog.logMessage("InitThirdSDK -", "pluginName::"+pluginName);
				// Substring match, so any name that contains the key counts.
				if(pluginName.contains(StringTables.strings[112])){
					pluginMap.put(StringTables.strings[112],
							pluginName);
				}
			}
		} catch (Exception e) {
			KarmaLog.logException("PluginManager-initThirdSDK:"
					+ e.toString());
		}
	}
	
	public void autoLogin(){
		// An empty stored token leads to a guest login; otherwise the stored token is used to log
		// in.
		String storedToken = GameUtils.getDefaultPref(activity, StringTables.strings[12]);
		if(TextUtils.isEmpty(storedToken)){
			LoginUtils.guestLogin();
		}else{
			LoginUtils.tokenLogin(storedToken);
		}
	}

	public void init(Activity activity, InitCB cb) {		
		// Reports success synchronously, with no other setup.
		cb.onInitSuccess();
	}
 
	public void exitGame(Activity activity) {
		// Releases the Google price list first, because System.exit ends the process and does not
		// return.
		OrderUtils.disposeGooglePriceList();
		System.exit(0);
	}
	
	public void pay(Activity activity, PayCB cb, UserOrder order) {
		// Set first, which also clears UserManager's pay activity list, so the notifyPayCancel
		// below reaches this caller.
		UserManager.getInstance().setPayCallback(cb);
		AdManager.getInstance().trackEvent(new EventBean("AdjustStartPay", ""));
		// If the Google Play services check fails, the pay is cancelled. A funnel event with fail
		// code "31" is reported only when the order and its pay id are non-null.
		if(!GameHelp.checkGooglePlayServices(activity, true)){
			UserManager.getInstance().notifyPayCancel();
			//上报支付回调开始

			if(order != null){
				String productId = order.getPayId();
				if(productId != null){	
					String localOrderId = order.getTransId();
					
					if(localOrderId == null){
						// A missing local transaction id falls back to a fixed table string.
						localOrderId = StringTables.strings[101];
					}
					PayEventBean evtMsg = new PayEventBean(productId);
					evtMsg.setPayStatus(StringTables.strings[25]);
					evtMsg.setFailCode("31");
					evtMsg.setPlatformTransid(localOrderId);
					evtMsg.setThirdTransid(StringTables.strings[101]);
					evtMsg.setStep(StringTables.strings[320]);
					//导致失败的商品csn
					evtMsg.setProductSn(OrderUtils.getProductSnByMarkMsg(order));
					evtMsg.setIap(order.getProductId());
					evtMsg.setRetryTimes("0");
					GameUtils.reportPayEvent(activity, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", new Gson().toJson(evtMsg));
			}
			}
			
			return;
		}
		
		OrderUtils.openActivity(activity, PayActivity.class, null,
				null, order);
	}
	
	public void unbindThirdParty(int type){
		System.out.println("Karmasgame解绑开始");
		String thirdPartyType = "";
		String opensdkUserID = "";
		// Type 0 sends the Google id and type 1 the Facebook id. Any other value passes two empty
		// strings to unbind.
		if (type == 0){
			thirdPartyType = StringTables.strings[73];
			opensdkUserID = UserManager.getInstance().getGoogleId();
		}
		else if (type == 1){
			thirdPartyType = StringTables.strings[131];
			opensdkUserID = UserManager.getInstance().getFacebookId();
		}
		GuestLoginTask.unbind(thirdPartyType, opensdkUserID);
	}
	
	public void onDestroy(Activity activity) {
		
	}
	
	public void onPause(Activity activity) {
		
	}
	public void onResume(Activity activity) {
		
	}
}
