/*
 * Acts as the single entry point a game calls into: an eagerly created singleton that wraps each
 * call in a try/catch, logs any failure, and forwards the call to an SDKDelegate, the ad,
 * customer-service and share managers, or GSReporter. The host application is expected to call
 * initApplication from its Application, then initActivity or initActivityV2 and the activity
 * lifecycle hooks from the game activity, before using login, pay, push, ad and A/B-test calls.
 * Shared state lives in instance fields that other classes reach through getters, including the
 * pay event and transaction maps, the pay callback list and the Google price list. Local
 * notifications either go through the delegate or are stored and scheduled on a background thread,
 * depending on a flag. Optional modules such as the Firebase A/B test and push topic code are
 * reached by reflection, so they can be absent, and callers then get default values.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltevia.ad.core.AdManager;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.LaunchBean;
import com.jaltevia.bean.LocalNotifyBean;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.ADCB;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.callback.FacebookFriendsCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.InviteCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.MopubInitCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.SDKSwitchListener;
import com.jaltevia.callback.SafeInsetsCB;
import com.jaltevia.callback.ShareCB;
import com.jaltevia.callback.SwitchUserCB;
import com.jaltevia.callback.UnbindThirdCB;
import com.jaltevia.faq.CsManager;
import com.jaltevia.gsdistribute.GSReporter;
import com.jaltevia.share.ShareManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class KarmaSDK {
	public static boolean isLog = false;
	/**
	 * Created when the class loads and returned by getInstance; with the private constructor this
	 * is the only instance, so every field below is process-wide state.
	 */
	private static KarmaSDK mGameSDK = new KarmaSDK();
	public static DataBean mDataBean = null;
	/**
	 * Stays 0 until initApplication first runs; after that it holds the first start time in
	 * milliseconds and is never reset.
	 */
	private Long FirstLoginTime = 0L;
	/**
	 * Receives most login, pay, lifecycle, share and push calls; it is created with the singleton
	 * and never replaced.
	 */
	private SDKDelegate mGame = new SDKDelegate();
	private Context mContext = null;
	private LaunchBean mLaunchBean = new LaunchBean();
	private DBManager mDatabase = null;
	private GameImplement mImplement = null;
	/**
	 * Filled by initSmallLanguageNumber with one entry per digit character, mapping it to its
	 * ASCII digit string, and returned live by getSmallLanguageMap.
	 */
	private HashMap<String, String> mSmallLanguageMap = new HashMap<String, String>();
	/**
	 * A copy-on-write list, so callers of getGooglePriceList can iterate it while another thread
	 * replaces or adds entries without a ConcurrentModificationException.
	 */
	private List<SkuDetails> mGooglePriceList = new CopyOnWriteArrayList<>();
	// 已启动的Activity计数
	public int mActivityCount = 0;
	private boolean mUseBranchAddPayFunnel = true;
	/**
	 * Copy-on-write as well, so pay callbacks can be added or removed while another thread is
	 * iterating the list to notify them.
	 */
	private List<PayCB> mCpPayCbList = new CopyOnWriteArrayList<PayCB>();
	private UserOrder mUserOrder = null;
	private boolean bIsCheckLoginSuc = false;
	private boolean bIsNewGS = false;
	/**
	 * When true, initActivity and initActivityV2 answer onInitSuccess at once instead of running
	 * the delegate's init; only setbSdkInit changes it in this class.
	 */
	private boolean bSdkInit = false;
	private String mGameVersion = "";
	private SDKSwitchListener mSDKSwitchListener = null;
	private MopubInitCB mMopubInitCb = null;
	private boolean bFbListSwitch = false;
	private boolean bFbShareSwitch = false;
	private boolean bMessengerShareSwitch = false;
	private boolean bGPRealProfile = false;
	/**
	 * Both maps are handed out by reference through getPayCallMap and getPayTransIdMap, so all
	 * readers and writers share one concurrent map each.
	 */
	private ConcurrentHashMap<String, Boolean> mPayEventMap = new ConcurrentHashMap<>();
	private ConcurrentHashMap<String, Boolean> mPayTransIdMap = new ConcurrentHashMap<>();
	/**
	 * Defaults of 3 retries and a 2-second interval, changeable through the setters below.
	 */
	private int mGPRetryTimes = 3;
	private int mGPRetryIntervalSecond = 2;

	/**
	 * Chooses the local notification path: true sends push requests to the delegate with a numeric
	 * push id, false stores and schedules them here on a background thread.
	 */
	private boolean bYLocalPush = false;

	public boolean getGPRealProfile(){return bGPRealProfile;}

	public void setGPRealProfile(boolean bReal){bGPRealProfile = bReal;}

	public boolean getFbShareSwitch(){return bFbShareSwitch;}

	public void setFbShareSwitch(boolean bFlag){bFbShareSwitch = bFlag;}

	public boolean getMessengerShareSwitch(){return bMessengerShareSwitch;}

	public void setMessengerShareSwitch(boolean bFlag){bMessengerShareSwitch = bFlag;}

	public boolean getFbListSwitch(){return bFbListSwitch;}

	public void setFbListSwitch(boolean bFlag){bFbListSwitch = bFlag;}

	/**
	 * Returns the live map, not a copy, so a put by a caller is seen by every other user of the
	 * SDK.
	 */
	public ConcurrentHashMap<String, Boolean> getPayCallMap(){return mPayEventMap;}
	public ConcurrentHashMap<String, Boolean> getPayTransIdMap(){return mPayTransIdMap;}

	public int getGPRetryTimes(){return mGPRetryTimes;}
	public void setGPRetryTimes(int times){mGPRetryTimes = times;}

	public int getGPRetryInterval(){return mGPRetryIntervalSecond;}
	public void setGPRetryInterval(int seconds){mGPRetryIntervalSecond = seconds;}


	public MopubInitCB getMopubInitCB(){ return mMopubInitCb; }

	public SDKSwitchListener getSDKSwitchListener(){ return mSDKSwitchListener; }

	public boolean isbYLocalPush() {
		return bYLocalPush;
	}

	public void setbYLocalPush(boolean bYLocalPush) {
		this.bYLocalPush = bYLocalPush;
	}

	public boolean isbSdkInit(){
		return bSdkInit;
	}

	public String getGameVersion() {return mGameVersion;}

	/**
	 * Setting this to true before an init call makes that call skip the delegate's init entirely.
	 */
	public void setbSdkInit(boolean bInit){
         bSdkInit = bInit;
	}

	public boolean isNewGS(){
		return bIsNewGS;
	}

	public boolean isCheckLoginSuc(){
		return bIsCheckLoginSuc;
	}
	
	public void setCheckLoginSuc(boolean flag){
		bIsCheckLoginSuc = flag;
	}

	public void setUserOrder(UserOrder userOrder) {
		mUserOrder = userOrder;
	}

	public UserOrder getUserOrder() {
		return mUserOrder;
	}

	public List<PayCB> getCPPayCBList(){
		return mCpPayCbList;
	}

	public boolean getUseBranchAddPayFunnel(){
		return mUseBranchAddPayFunnel;
	}

	public void setUseBranchAddPayFunnel(boolean flag){
		mUseBranchAddPayFunnel = flag;
	}

	public DBManager getDatabase(Context context){
		// Created lazily from the first context passed in; later calls return that same instance
		// and ignore their context argument.
		if(mDatabase == null){
			mDatabase = new DBManager(context);
		}
		return mDatabase;
	}
	
	/**
	 * There is no lazy creation or locking here because the instance was already built during
	 * class initialisation.
	 */
	public static KarmaSDK getInstance(){
		return mGameSDK;
	}
	
	private KarmaSDK(){}
	
	/**
	 * The returned map is the same one initSmallLanguageNumber clears and refills, so a refill
	 * while a caller holds it changes what the caller sees.
	 */
	public HashMap<String, String> getSmallLanguageMap(){
		return mSmallLanguageMap;
	}
	
	public LaunchBean getLaunchBean(){
		return mLaunchBean;
	}
	
	public GameImplement getGameImplement(){
		return mImplement;
	}
	
	public void setGameImplement(GameImplement imp){
		mImplement = imp;
	}

	public Long getFirstLoginTime(){
		return FirstLoginTime;
	}

	public void setContext(Context context){
		mContext = context;
	}
	
	public Context getContext(){
		return mContext;
	}

	/**
	 * Posts a form with uid, token, the cp, app and channel ids and cusInfo to a test check-login
	 * endpoint and returns the parsed reply. It returns null when uid or token is null, or when
	 * any step throws.
	 */
	public static JSONObject simulateCheckLogin(Activity context,
			String uid, String token, String cusInfo, String subDomain){
		try{
			String urlPath = "";
			if(uid != null && token != null){
				// For channels other than the one named by string-table entry 164, the fixed path
				// is split around entry 165 and subDomain is inserted between the first two
				// pieces, so only split[0] and split[1] are kept. Any piece after the second is
				// dropped.
				if(!GameHelp.getChannelId(context).equals(StringTables.strings[164])){
					String[] split = "channel/test/checkLogin.json".split(StringTables.strings[165]);
					urlPath = GameHelp.getUserUrl() + split[0] + subDomain + split[1];
				}else{
					urlPath = GameHelp.getUserUrl() + "channel/test/checkLogin.json";
				}
				// The form keys come from string-table entries; cusInfo is put in as given, even
				// when it is null.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(StringTables.strings[21], uid);
				map.put(StringTables.strings[102], token);
				map.put(StringTables.strings[41], GameHelp.getCpId(context));
				map.put(StringTables.strings[31], GameHelp.getAppId(context));
				map.put(StringTables.strings[36], GameHelp.getChannelId(context));
				map.put(StringTables.strings[156], cusInfo);
				return ConnectionNet.postForm(urlPath, map, context);
			}
		}catch(Exception e){
			KarmaLog.logException("KarmaSDK-simulateCheckLogin:" + e.toString());
		}
		return null;
	}
	
	/**
	 * 绑定平台uid
	 *
	 * @param activity 用户触发绑定操作的界面
	 * @param bindThirdCB 绑定回调接口
	 * @param type 平台
	 */
	public synchronized void bindThirdUser(Activity activity, BindThirdCB bindThirdCB, int type){
		// Synchronized on the singleton, as are the other login, bind and switch calls, so two of
		// these calls cannot run at the same time; any exception from the delegate is only logged
		// and the callback is not told.
		try {
			mGame.bindThirdUser2(activity, bindThirdCB, type);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * 游戏玩家游戏币流向
	 * 
	 * @param context
	 * @param currencyType
	 * @param geAmount
	 * @param itemId
	 */
	public void currencyChange(Activity context, String currencyType, String geAmount, String itemId){
		try {
			// The reporter takes amount, item id and currency type in that order, which differs
			// from the order of this method's parameters.
			GSReporter.moneyChange2(geAmount, itemId, currencyType, context);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 设备登录
	 *
	 * @param activity 调用登录界面
	 * @param loginCB 结果回调
	 */
	public synchronized void deviceLogin(Activity activity, LoginCB loginCB){
		try {
			// Errors thrown by the delegate are logged and swallowed, so loginCB gets no failure
			// callback for them.
			mGame.loginDevice(activity, loginCB);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 设备登录
	 *
	 * @param activity 调用登录界面
	 * @param loginCB 结果回调
	 */
	public synchronized void deviceLoginV2(Activity activity, LoginCB loginCB){
		try {
			mGame.loginDeviceV2(activity, loginCB);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 初始化接口
	 *
	 * @param activity 调用初始化的页面
	 * @param cb 初始化回调
	 */
	public synchronized void initActivity(Activity activity, InitCB cb){
		try {
			System.out.println("Jaltevia-OldGS版本");
			// The first call goes to the delegate's init; once something sets bSdkInit, later
			// calls reply onInitSuccess immediately. A null cb throws here and is only logged.
			if(bSdkInit == true){
				cb.onInitSuccess();
			}else{
				mGame.initActivity2(activity, cb);
			}
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 初始化接口（新GS版本）
	 *
	 * @param activity 调用初始化的页面
	 * @param cb 初始化回调
	 */
	public synchronized void initActivityV2(Activity activity, InitCB cb){
		try {
			System.out.println("Jaltevia-NewGS版本");
			if(bSdkInit == true){
				cb.onInitSuccess();
			}else{
				// Set only on the path that really initialises, so calling initActivityV2 after
				// the SDK is already initialised leaves bIsNewGS at its earlier value.
				bIsNewGS = true;
				mGame.initActivity2(activity, cb);
			}
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		} 
	}

	public void applicationOnCreate(Application application){
		try {
			// Loads the application-init class by name and calls its static initGameApplication
			// with the Application; null is passed as the receiver because the method is static.
			// If loadClass yields null, nothing runs.
			Class clazz = GameUtils.loadClass("com.jaltevia.core.implement.GameApplication");
			if(clazz != null){
				// Class.getMethod throws NoSuchMethodException instead of returning null, so a
				// missing method ends in the catch below.
				Method method = clazz.getMethod("initGameApplication", Application.class);
				if(method != null){
					method.invoke(null, application);
				}
			}
		} catch (IllegalAccessException e) {
			KarmaLog.logException(e.toString());
		} catch (IllegalArgumentException e) {
			KarmaLog.logException(e.toString());
		} catch (InvocationTargetException e) {
			KarmaLog.logException(e.toString());
		} catch (NoSuchMethodException e) {
			KarmaLog.logException(e.toString());
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * Application初始化调用
	 * 
	 * @param context
	 */
	public void initApplication(final Context context, Application application){
		try {
			// Guards against a second initApplication call overwriting the first recorded start
			// time.
			if(FirstLoginTime == 0L) {
				FirstLoginTime = GameHelp.getCurrentTimeMillisLong();
				System.out.println("Karmasgame启动时间点FirstLoginTime:" + FirstLoginTime);
			}
			// Increments on start and decrements on stop, so mActivityCount is the number of
			// started and not yet stopped activities; with two activities started and one stopped
			// it reads 1. Each call to initApplication registers another callback, so two calls
			// would count every start twice.
			application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityStopped(Activity activity) {
					mActivityCount--;
				}

				@Override
				public void onActivityStarted(Activity activity) {
					mActivityCount++;
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

				}

				@Override
				public void onActivityResumed(Activity activity) {

				}

				@Override
				public void onActivityPaused(Activity activity) {

				}

				@Override
				public void onActivityDestroyed(Activity activity) {

				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

				}
			});

			System.out.println("KarmaSDK initApplication call");
			// The delegate SDK is initialised first, then ads, customer service and share, all
			// with the same context; an exception at any step stops the ones after it, and it is
			// only logged.
			mGame.initSdk(context);
			System.out.println("KarmaSDK initApplication call2");
			AdManager.getInstance().initApplication(context);
			System.out.println("KaramsSDK 初始化Application完毕");
			CsManager.getInstance().initApplication(context, null, application);
			ShareManager.getInstance().initApplication(context, application);
			
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * 退出登录
	 * 
	 * @param context
	 */
	public void logout(Activity context){
		// This call has no try/catch, so an exception from the reporter reaches the caller.
		GSReporter.logout2(context);
	}
	
	/**
	 * 转发onActivityResult结果
	 * 
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent){
		try {
			// The delegate sees the result first and the reporter second; if the delegate throws,
			// the reporter is not called for this result.
			mGame.onActivityResult2(activity, requestCode, resultCode, intent);
			GSReporter.onActivityResult3(requestCode, resultCode, intent, activity);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	/**
	 * 调用统计输出接口
	 * 建议在onCreate调用
	 *
	 * @param activity
	 */
	public synchronized void onCreate(final Activity activity){
		try {
			System.out.println("调用oncreate");
			// Delegate, ads, then reporter; an exception in an earlier step skips the later ones
			// for this activity.
			mGame.onCreate2(activity);
			AdManager.getInstance().onCreate(activity);
			GSReporter.onCreate3(activity);

		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	public synchronized void onAttachedToWindow(final Activity activity,final SafeInsetsCB cb){
		try {
			// Computes the safe insets from the activity and hands them to cb synchronously; a
			// null cb throws, and the exception is only logged.
			cb.onSuccess(GameHelp.getSafeInsets(activity));
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 调用统计输出接口
	 * 建议在onDestory调用
	 * 
	 * @param activity
	 */
	public void onDestroy(Activity activity){
		try {
			KarmaLog.logMessage("KarmaSDK-", "onDestroy called");
			// Ads are torn down first, then the reporter gets exit and destroy, and the delegate
			// is released last.
			AdManager.getInstance().onDestroy(activity);
			
			GSReporter.exit2(activity);
			GSReporter.onDestroy3(activity);
			mGame.onDestroy2(activity);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 调用统计输出接口
	 * 建议在onNewIntent调用
	 *
	 * @param activity
	 * @param intent
	 */
	public synchronized void onNewIntent(Activity activity, Intent intent){
		try{
			// Only the intent is forwarded to the delegate, while the reporter gets both the
			// intent and the activity.
			mGame.onNewIntent2(intent);
			GSReporter.onNewIntent3(intent, activity);
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * 调用统计输出接口
	 * 建议在onPause调用
	 * 
	 * @param activity
	 */
	public void onPause(Activity activity){
		try {
			
			// Delegate, ads, then reporter, the same order as onResume and onStart.
			mGame.onPause2(activity);
			AdManager.getInstance().onPause(activity);

			GSReporter.onPause3(activity);			

		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * 调用统计输出接口
	 * 建议在onRestart调用
	 * 
	 * @param activity
	 */
	public void onRestart(Activity activity){
		try {
			// Ads get no restart call; only the delegate and the reporter are told.
			mGame.onRestart2(activity);
			GSReporter.onRestart3(activity);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * 调用统计输出接口
	 * 建议在onResume调用
	 * 
	 * @param activity
	 */
	public synchronized void onResume(Activity activity){
		try {
			
			mGame.onResume2(activity);	
			AdManager.getInstance().onResume(activity);
			GSReporter.onResume3(activity);
			// NotificationManager.cancelAll removes every notification this app has posted, so
			// each resume clears any local pushes still showing.
			NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 调用统计输出接口
	 * 建议在onStart调用
	 * 
	 * @param activity
	 */
	public synchronized void onStart(Activity activity){
		try {
			// An exception in the delegate's onStart skips the ad and reporter start calls.
			mGame.onStart2(activity);
			AdManager.getInstance().onStart(activity);
			GSReporter.onStart3(activity);

		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * 调用统计输出接口
	 * 建议在onStop调用
	 * 
	 * @param activity
	 */
	public void onStop(Activity activity){
		try {
			System.out.println("Jaltevia-Onstop");
			// Mirrors onStart: delegate, ads, then reporter.
			mGame.onStop2(activity);
			AdManager.getInstance().onStop(activity);
			GSReporter.onStop3(activity);

		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * 支付服务，完善订单等信息后调用即可
	 *
	 * @param activity 支付结果返回界面
	 * @param order 订单信息
	 * @param payCB 支付结果回调
	 */
	public synchronized void pay(Activity activity, UserOrder order, PayCB payCB){
		try {
			System.out.println("Karmasgame游戏调用支付");
			// The funnel event is reported only when the order and its payId are both non-null; it
			// happens before the amount is rounded or the delegate is called.
			if(order != null){
				String payId = order.getPayId();
				if(payId != null){
					PayEventBean bean = new PayEventBean(payId);
					GameUtils.reportPayEvent(activity, StringTables.strings[320], "330003", "SdkPayFunnel", new Gson().toJson(bean));
				}
			}

			// The order is replaced by what prependBaseUrl returns, and rounding and payment then
			// use that returned object.
			order = GameUtils.prependBaseUrl(order);

			// 订单金额四舍五入保留两位小数
			BigDecimal bd = new BigDecimal(Double.parseDouble(order.getAmount() + ""));
			// The amount goes through a string to a double, then a BigDecimal, and is rounded half
			// up to two places: 12.3456 becomes 12.35, 0.125 becomes 0.13, and 9.999 becomes 10.0.
			order.setAmount(Double.valueOf(bd.setScale(2, bd.ROUND_HALF_UP).doubleValue() + ""));
			
			// Reached only when reporting, base-URL handling and rounding all succeed; the
			// delegate then owns the result callbacks.
			mGame.pay2(activity, order, payCB);
		} catch (Exception e) {
			// A failure before the pay starts, such as a null order, is answered as a failed pay.
			e.printStackTrace();
			if(payCB != null)
				payCB.onPayFail();
		}
	}

	/**
	 * 场景化完成统计
	 * 
	 * @param sceneId 场景唯一标识
	 * @param activity
	 */
	public void sceneComplete(Activity activity,String sceneId){
		try {
			// sceneId goes first in the reporter's argument order, even though it comes second
			// here.
			GSReporter.sceneComplete2(sceneId, activity);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 初始化csdk
	 */
	public void initCSSDK(Activity context, String cskey){
		try {
			// The customer-service methods below all delegate to the CsManager singleton and only
			// log failures, so a missing or uninitialised service gives the caller no error.
			CsManager.getInstance().initCsSdk(context, cskey);
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 打开主动联系客服页面
	 */
	public void showCSConversation(final Activity context,final DataBean dataBean){
		try {
			CsManager.getInstance().showConversation(context, dataBean);
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 展示所有常见问题列表
	 */
	public void showCSAllFaqs(final Activity context,final DataBean dataBean){
		try {
			CsManager.getInstance().showAllFaqs(context, dataBean);
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 展示某个分类常见问题列表
	 */
	public void showCSFaqSection(final Activity context, int section, final DataBean dataBean){
		try {
			CsManager.getInstance().showFaqSection(context, section, dataBean);
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 展示某个单独FAQ的详情
	 */
	public void showCSSingleFaq(final Activity context, String faqId, final DataBean dataBean){
		try{
			CsManager.getInstance().showSingleFaq(context, faqId, dataBean);
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 上传游戏信息
	 *  
	 * @param dataBean 游戏结构化信息
	 * @param submitType 上传类型
	 */
	public void submitData(DataBean dataBean, int submitType){
		try{
			// submitType is passed through unchanged; its values are interpreted by the delegate.
			mGame.submitData2(dataBean, submitType);
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * 第三方平台切号调用接口
	 * 
	 * @param activity 用户触发操作的界面, switchUserCB 切号回调接口, type 平台
	 */
	public synchronized void switchThirdUser(Activity activity, SwitchUserCB switchUserCB, int type){
		try {
			// Like the V2 variant below, this only forwards to the delegate under the singleton
			// lock; a failure is logged and switchUserCB is not called.
			mGame.switchThirdUser2(activity, switchUserCB, type);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	public synchronized void switchThirdUserV2(Activity activity, SwitchUserCB switchUserCB, int type){
		try {
			mGame.switchThirdUserV22(activity, switchUserCB, type);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * 第三方平台解绑接口
	 * 
	 * @param activity 用户触发操作的界面, unbindThirdCB 解绑回调接口, type 平台
	 */
	public synchronized void unbindThirdUser(Activity activity, UnbindThirdCB unbindThirdCB, int type){
		try {
			// Runs under the same lock as bind and switch, so an unbind cannot overlap a bind on
			// the same instance.
			mGame.unbindThirdUser2(activity, unbindThirdCB, type);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * 自定义事件发送接口
	 * 
	 * @param activity
	 * @param dataBean 自定义事件参数列表
	 */
	public void userDefineEvent(Activity activity, DataBean dataBean){
		try {
			// The argument order is swapped for the reporter: data bean first, then activity.
			GSReporter.userDefinedEvent2(dataBean, activity);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * 上传gameSever统计数据
	 * 
	 * @param context
	 */
	public void sendGameEvent(final Context context,UploadDataBean dataBean){
		try {
			// Hands dataBean to GSReporter.upload with the given context; failures are only
			// logged.
			GSReporter.upload(context, dataBean);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 获取Google商品价格列表
	 */
	public synchronized List<SkuDetails> getGooglePriceList(){
		// Returns the shared list itself, so changes made by the caller are visible everywhere.
		return this.mGooglePriceList;
	}

	/**
	 * 发送一次性本地通知
	 * @param notifyId 通知类型
	 * @param title 通知标题
	 * @param text 通知内容
	 * @param delay 延迟时间
	 * @param pushId 通知id
	 */
	public synchronized void localPush(Context context, int notifyId, String title, String text, long delay, String pushId){
		try {
			// With bYLocalPush the push id must parse as an Integer; a value such as "a1" throws
			// NumberFormatException, which is logged, and nothing is scheduled.
			if(bYLocalPush){
				mGame.localPushDelay2(notifyId, title, text, delay, Integer.valueOf(pushId));
			}else{
				new Thread() {
					@Override
					public void run() {
						// Passing -1 into the stored bean lets saveLocalPushId allocate the id;
						// the returned curId is then used both for bookkeeping and for scheduling.
						int curId = -1;
						curId = GameHelp.saveLocalPushId(context,
								new LocalNotifyBean(curId, true, delay, String.valueOf(notifyId), title, text, "", pushId));

						// Only delayed pushes are recorded under pushId, so a push with delay 0 is
						// scheduled but has no once-push record for cancelLocalPushOnce to remove.
						if(delay != 0L){
							GameUtils.addOncePush(context, pushId, curId);
						}
						LocalNotificationManager.getInstance().scheduleNotification(
								context, curId, String.valueOf(notifyId), title, text, delay, "", pushId);
					}
				}.start();
			}
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 删除所有注册为当前id的通知
	 * @param id
	 */
	public synchronized void cancelLocalPushOnce(Context context, String id){
		try {
			// The delegate cancel runs first and parses id as an Integer; if id is not numeric it
			// throws, and the stored once-push cleanup thread is never started.
			mGame.cancelLocalPush2(Integer.valueOf(id));
			new Thread() {
				@Override
				public void run() {
					GameUtils.cancelOncePush2(context, id);
				}
			}.start();

		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 删除所有一次性通知
	 */
	public synchronized void cancelAllLocalPushOnce(final Context context){
		try {
			// The delegate clears everything it holds, then the stored once-push records are
			// removed off the calling thread, so this method returns before that removal finishes.
			mGame.cancelAllPush();

			new Thread() {
				@Override
				public void run() {
					GameUtils.cancelAllOncePush(context);
				}
			}.start();
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 获取FCM token
	 * @return 出错时返回""
	 */
	public String getFCMToken(Context context){
		try {
			// Reads the saved token from default preferences; "" is returned only when the read
			// throws, and any other value comes straight from the preference.
			String token = GameUtils.getDefaultPref(context,  StringTables.strings[295]);
			System.out.println("FCMTOKEN:" + token);
			return token;
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
			return "";
		}
	}

	/**
	 * 每天定时本地通知
	 * @param hours
	 * @param minutes
	 * @param notifyId
	 * @param title
	 * @param text
	 * @param pushId
	 */
	public synchronized void startLocalPushEveryDay(Context context, int hours, int minutes, int notifyId, String title, String text, String pushId){
		try {
			// The delegate path needs a numeric pushId, as in localPush; the other path computes
			// today's and tomorrow's target times on a background thread.
			if(bYLocalPush){
				mGame.localPushTiming2(hours, minutes, notifyId, title, text, Integer.valueOf(pushId));
			}else{
				new Thread() {
					@Override
					public void run() {
						// The code reads characters 8–9 of the formatted time as the hour and
						// 10–11 as the minute, so the format from entry 172 must put them there.
						String now = GameHelp.getFormattedNow(StringTables.strings[172]);
						int curHours = Integer.valueOf(now.substring(8, 10));
						int curMinutes = Integer.valueOf(now.substring(10, 12));
						// getCurrentTimeSeconds returns seconds, and targetSeconds is compared with
						// it and moved by 24*60*60, so these times stay in seconds until the
						// * 1000 at scheduling time.
						long curSeconds = GameHelp.getCurrentTimeSeconds();
						int curId = -1;

						// Keeps the first eight characters as the day and appends two-digit hour
						// and minute plus "00": hours 9 and minutes 5 give the day part followed
						// by "090500".
						String targetStr = now.substring(0, 8) + String.format("%02d%02d", hours, minutes) + "00";
						long targetSeconds = GameHelp.parseTimestamp(StringTables.strings[172], targetStr);
						// Adding 86400 seconds gives the same time on the next day; for example a
						// target of 1,000,000 gives 1,086,400.
						long nextTargetSeconds = targetSeconds + 24*60*60;

						// A non-empty pref under targetSeconds + separator + pushId marks that day
						// as already scheduled for this pushId; the key changes each day because
						// targetSeconds does.
						String dayStr = GameUtils.getDefaultPref(context, targetSeconds + StringTables.strings[297] + pushId);
						// An empty marker means this pushId has not been scheduled for today, so a
						// bean is stored, registered as a timed push and scheduled.
						if(TextUtils.isEmpty(dayStr)){// 当天的定时数据未保存
							LocalNotifyBean bean = new LocalNotifyBean(-1, true, 0L,
									String.valueOf(notifyId), title, text, pushId, "");
							bean.setHours(hours);
							bean.setMinutes(minutes);
							curId = GameHelp.saveLocalPushId(context, bean);
							GameUtils.addTimedPush(context, pushId, curId);
							long timeLong;
							// When the current hour and minute equal the target, it is scheduled
							// with 0 and no day marker is written, so a repeat call in that same
							// minute takes this branch again.
							if(curHours == hours && curMinutes == minutes){// 当前时间点和通知时间点正好，直接发送
								timeLong = 0L;
							}else if(curSeconds > targetSeconds){// 已经比预设时间晚
								GameUtils.putDefaultPrefs(context, new String[]{
										nextTargetSeconds + StringTables.strings[297] + pushId + StringTables.strings[4] + StringTables.strings[222]});
								timeLong = nextTargetSeconds * 1000;
							}else{
								// Otherwise today's target is still ahead, so today's marker is
								// written and the target in milliseconds is scheduled.
								GameUtils.putDefaultPrefs(context, new String[]{
										targetSeconds + StringTables.strings[297] + pushId + StringTables.strings[4] + StringTables.strings[222]});
								timeLong = targetSeconds * 1000;
							}
							LocalNotificationManager.getInstance().scheduleNotification(
									context, curId, String.valueOf(notifyId), title, text, timeLong, pushId, "");
						}else {
							// 增加定时通知，直接增加下一天
							String nextDayStr = GameUtils.getDefaultPref(context,nextTargetSeconds + StringTables.strings[297] + pushId);
							if(TextUtils.isEmpty(nextDayStr)){
								LocalNotifyBean bean = new LocalNotifyBean(-1, true, 0L,
										String.valueOf(notifyId), title, text, pushId, "");
								bean.setHours(hours);
								bean.setMinutes(minutes);
								curId = GameHelp.saveLocalPushId(context, bean);
								GameUtils.addTimedPush(context, pushId, curId);

								GameUtils.putDefaultPrefs(context, new String[]{
										nextTargetSeconds + StringTables.strings[297] + pushId + StringTables.strings[4] + StringTables.strings[222]});
								LocalNotificationManager.getInstance().scheduleNotification(
										context, curId, String.valueOf(notifyId), title, text, nextTargetSeconds * 1000, pushId, "");
							}
						}
					}
				}.start();
			}
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 根据pushId删除每天定时通知
	 * @param pushId
	 */
	public synchronized void cancelLocalPushEveryDay(Context context, final String pushId){
		try {
			// As in cancelLocalPushOnce, a non-numeric pushId throws in the delegate call, so the
			// timed-push records are left in place.
			mGame.cancelLocalPush2(Integer.valueOf(pushId));
			new Thread() {
				@Override
				public void run() {
					GameUtils.cancelTimedPush(context, pushId);
				}
			}.start();
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 删除所有每天定时通知
	 */
	public synchronized void cancelAllLocalPushEveryDay(final Context context){
		try {
			// Uses the same delegate cancelAllPush as cancelAllLocalPushOnce, so clearing daily
			// pushes also clears the delegate's one-time pushes; only the stored bookkeeping
			// differs.
			mGame.cancelAllPush();

			new Thread() {
				@Override
				public void run() {
					GameUtils.cancelAllTimedPush(context);//删除时间表
				}
			}.start();
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 订阅主题
	 * @param topicName
	 */
	public synchronized void subscriptToTopic(String topicName){
		try {
			// Both the class and the method name come from string-table entries, and the method is
			// invoked as a static method with the topic as its only argument; if the class is not
			// loaded, this does nothing.
			Class pushClass = GameUtils.loadClass(StringTables.strings[306]);
			if(pushClass != null) {
				Method method = pushClass.getMethod(StringTables.strings[309], String.class);
				if (method != null) {
					method.invoke(null, topicName);
				}
			}
		} catch (IllegalAccessException e) {
			KarmaLog.logException(e.toString());
		} catch (IllegalArgumentException e) {
			KarmaLog.logException(e.toString());
		} catch (InvocationTargetException e) {
			KarmaLog.logException(e.toString());
		} catch (NoSuchMethodException e) {
			KarmaLog.logException(e.toString());
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 取消已订阅主题
	 * @param topicName
	 */
	public synchronized void unsubscripteFromTopic(String topicName){
		try {
			Class pushClass = GameUtils.loadClass(StringTables.strings[306]);
			if(pushClass != null) {
				// Same class as subscriptToTopic, but it invokes the method named by entry 310
				// instead of 309.
				Method method = pushClass.getMethod(StringTables.strings[310], String.class);
				if (method != null) {
					method.invoke(null, topicName);
				}
			}
		} catch (IllegalAccessException e) {
			KarmaLog.logException(e.toString());
		} catch (IllegalArgumentException e) {
			KarmaLog.logException(e.toString());
		} catch (InvocationTargetException e) {
			KarmaLog.logException(e.toString());
		} catch (NoSuchMethodException e) {
			KarmaLog.logException(e.toString());
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}
	/******************针对小语种数字处理********************/
	public synchronized void initSmallLanguageNumber(){
		try {
			// Clearing first makes each call rebuild the map from the table below instead of
			// adding to older entries.
			mSmallLanguageMap.clear();
			String[] smallLanguageArray = {"0123456789", "\u1040\u1041\u1042\u1043\u1044\u1045\u1046\u1047\u1048\u1049",
					"\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667\u0668\u0669",
					"\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9",
					"\u0966\u0967\u0968\u0969\u096a\u096b\u096c\u096d\u096e\u096f",
					"\u09e6\u09e7\u09e8\u09e9\u09ea\u09eb\u09ec\u09ed\u09ee\u09ef",
					"\u0ae6\u0ae7\u0ae8\u0ae9\u0aea\u0aeb\u0aec\u0aed\u0aee\u0aef",
					"\u0966\u0967\u0968\u0969\u096a\u096b\u096c\u096d\u096e\u096f",
					"\u0a66\u0a67\u0a68\u0a69\u0a6a\u0a6b\u0a6c\u0a6d\u0a6e\u0a6f",
					"\u0ce6\u0ce7\u0ce8\u0ce9\u0cea\u0ceb\u0cec\u0ced\u0cee\u0cef",
					"\u0d66\u0d67\u0d68\u0d69\u0d6a\u0d6b\u0d6c\u0d6d\u0d6e\u0d6f",
					"\u0b66\u0b67\u0b68\u0b69\u0b6a\u0b6b\u0b6c\u0b6d\u0b6e\u0b6f",
					"\u0be6\u0be7\u0be8\u0be9\u0bea\u0beb\u0bec\u0bed\u0bee\u0bef",
					"\u0c66\u0c67\u0c68\u0c69\u0c6a\u0c6b\u0c6c\u0c6d\u0c6e\u0c6f"};
			// The digit at position j of every row maps to String.valueOf(j), so the fourth
			// character of any row maps to "3" and the plain row maps each digit to itself. One
			// row appears twice, and the second pass just rewrites the same values.
			for(int i=0; i < smallLanguageArray.length; i++){
				String language = smallLanguageArray[i];
				for(int j=0; j < language.length(); j++){
					char number = language.charAt(j);
					mSmallLanguageMap.put(String.valueOf(number), String.valueOf(j));
				}
			}
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/***************************广告相关接口********************/
	/**
	 * 预加载广告
	 * @param adCB
	 */
	public void loadAd(Activity context, ADCB adCB, String placement, int timeOut, int adType){
		try {
			// AdManager takes adType before timeOut, the opposite of this method's parameter
			// order.
			AdManager.getInstance().loadAd(context, adCB, placement, adType, timeOut);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 显示广告
	 * @param adType 广告类型
	 * @param placement 广告放置位置
	 */
	public void showAd(int adType, String placement){
		try {
			// Shows the ad for this type and placement through AdManager; callers can check
			// isAdValid first, and failures here are only logged.
			AdManager.getInstance().showAd(adType, placement);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 初始化Mopub平台
	 * @param initCB
	 */
	@Deprecated
	public void queryMopubInit(InitCB initCB){
		try {
			// Reflection lets this run without the ad module present; a missing class, a missing
			// method, or a failure inside it are all only logged.
			Class clazz = GameUtils.loadClass("com.jaltevia.ad.imply.Mopub");
			if(clazz !=null ){
				Method method = clazz.getMethod("initQuery", InitCB.class);
				if(method != null){
					method.invoke(null, initCB);
				}
			}
		} catch (Exception e){
			KarmaLog.logException("queryMopubInit()" + e.toString());
		}
	}

	/**
	 * 检查广告是否可用
	 * @param value 传入广告类型
	 * @param placement 传入广告位置
	 * @return
	 */
	public boolean isAdValid(int value, String placement) {
		try {
			// Returns false both when the ad is not ready and when AdManager throws.
			return AdManager.getInstance().isAdValid(value, placement);
		} catch (Exception e) {
			KarmaLog.logException(e.toString());
		}
		return false;
	}

	public void goMarket(Activity context){
		try {
			// The market: scheme is tried first, and the Play Store web page is kept as a
			// fallback.
			String marketUrl = "market://details?id=" + context.getPackageName();
			String webUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
			final Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(marketUrl));
			// resolveActivity returns null when no app handles the intent; if neither URL
			// resolves, nothing is started and no error is raised.
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
			} else {
				intent.setData(Uri.parse(webUrl));
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(intent);
				}
			}
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 协商支付服务
	 * @param context
	 * @param checkPayCB
	 */
	public void checkPayService(Context context, CheckPayCB checkPayCB){
		try{
			// Forwards to the delegate with checkPayCB; any exception is only logged.
			mGame.checkPayService2(context, checkPayCB);
		}catch(Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	public void getInviteCode(Activity context, InviteCB inviteCB){
		try {
			// Forwards to the delegate; any exception is only logged and inviteCB is not told.
			mGame.getInviteFriendCode2(context, inviteCB);
		}catch(Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	public void checkInviteInfo(Activity context, String code, CheckInviteCB checkInviteCB){
		try {
			// Codes that fail the alphanumeric check are rejected locally with error 638 and never
			// reach the delegate. A null checkInviteCB in that branch throws, and the exception is
			// only logged.
			if(GameUtils.isAlphanumericCode(code)){
				mGame.checkInviteCode2(context, code, checkInviteCB);
			}else{
				checkInviteCB.onFail(638,"code is invalid");
			}
		}catch(Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 获取客服未读消息的数量
	 * @param context
	 * @param callBack
	 */
	public void getUnreadMessageCount(Activity context, CSUnReadCountCB callBack) {
		try {
			CsManager.getInstance().getUnReadMsgCount(context, callBack);
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	public void setGameVersion(String version){
		try{
			// A plain field assignment; the stored value is what getGameVersion returns.
			mGameVersion = version;
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	public void jumpSystemShare(Activity context, String title, String contentInfo){
		try{
			// Sends a plain-text ACTION_SEND intent; title is used both as the subject and as the
			// chooser heading.
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			//添加分享内容
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			shareIntent.putExtra(Intent.EXTRA_TEXT, contentInfo);
			// createChooser makes the system show its picker every time, instead of a default
			// share app. If the caller is not an Activity started in a task, startActivity can
			// throw, and the exception is only logged.
			context.startActivity(Intent.createChooser(shareIntent, title));

		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	public void setSDKSwitchListener(SDKSwitchListener sdkSwitchListener){
		// Only stored here; other code reads it through getSDKSwitchListener, and a later call
		// replaces the earlier listener.
		mSDKSwitchListener = sdkSwitchListener;
	}

	public void setMopubInitListener(MopubInitCB initCB){
		// Likewise stored only, for readers of getMopubInitCB.
		mMopubInitCb = initCB;
	}

	/**
	 * 查询可分享的好友列表
	 * @param activity
	 * @param queryFacebookFriendsCB 查询回调
	 */
	public void queryFacebookFriendsList(Activity activity, FacebookFriendsCB queryFacebookFriendsCB){
		try{
			// Forwards to the delegate with the callback; a failure is only logged.
			mGame.queryFacebookFriendsList2(activity, queryFacebookFriendsCB);
		}catch(Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * 分享网址
	 * @param activity
	 * @param friendPlatform 分享平台
	 * @param linkURL 分享网址
	 * @param shareCB 回调
	 */
	public void shareURL(Activity activity, int friendPlatform, String linkURL, ShareCB shareCB) {
		try{
			// friendPlatform chooses the target on the delegate side; this method only forwards
			// the call.
			mGame.shareURL2(activity, friendPlatform, linkURL, shareCB);
		}catch(Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	/**
	 * ABTest连接设置
	 * 获取FireBase远程设置的AB测试数据
	 * @param activity
	 * @param timeOut
	 * @param initCB
	 */
	public void setABTestConfig(Activity activity,long timeOut, InitCB initCB){
		try{
			Class clazz = GameUtils.loadClass("com.jaltevia.abtest.FirebaseAbtest");
			if(clazz !=null ){
				// timeOut is boxed to a Long so that it matches the Long.class parameter of
				// fetchAndActivate; if the A/B test module is absent, initCB is never called.
				Method method = clazz.getMethod("fetchAndActivate", Activity.class, Long.class, InitCB.class);
				if(method != null){
					method.invoke(null, activity,timeOut,initCB);
				}
			}
		} catch (Exception e){
			KarmaLog.logException("deleteFirebaseInstall()" + e.toString());
		}
	}

	/**
	 * 设置AB测试默认值
	 * @param map 配置表
	 */
	public void setABTestDefaultValues(HashMap<String, Object> map){
		try{
			Class clazz = GameUtils.loadClass("com.jaltevia.abtest.FirebaseAbtest");
			if(clazz !=null ){
				// The lookup uses the map's runtime class, so a HashMap subclass would look for a
				// method with that subclass parameter and fail; a null map throws
				// NullPointerException, which is logged.
				Method method = clazz.getMethod("setRemoteConfig", map.getClass());
				if(method != null){
					method.invoke(null, map);
				}
			}
		} catch (Exception e){
			KarmaLog.logException("deleteFirebaseInstall()" + e.toString());
		}
	}

	/**
	 * Returns "" when the module is missing, the call fails or the value is null; otherwise it
	 * returns the value's toString.
	 */
	public String getABTestConfigStringValue(String key){
		try{
			Class clazz = GameUtils.loadClass("com.jaltevia.abtest.FirebaseAbtest");
			if(clazz !=null ){
				Method method = clazz.getMethod("getRemoteConfigString", String.class);
				if(method != null){
					Object object = method.invoke(null, key);
					if(object != null){
						return object.toString();
					}
				}
			}
		} catch (Exception e){
			KarmaLog.logException("deleteFirebaseInstall()" + e.toString());
		}
		return "";
	}

	/**
	 * The value is turned into a string and then parsed as a long, so "42" gives 42, while "3.5"
	 * throws and falls through to 0.
	 */
	public long getABTestConfigLongValue(String key){
		try{
			Class clazz = GameUtils.loadClass("com.jaltevia.abtest.FirebaseAbtest");
			if(clazz !=null ){
				Method method = clazz.getMethod("getRemoteConfigLong", String.class);
				if(method != null) {
					Object obj = method.invoke(null, key);
					if (obj != null) {
						return Long.valueOf(String.valueOf(obj));
					}
				}
			}
		} catch (Exception e){
			KarmaLog.logException("deleteFirebaseInstall()" + e.toString());
		}
		return 0L;
	}

	/**
	 * Any value whose string form parses as a double is returned; a missing module, null value or
	 * parse failure gives 0.0.
	 */
	public double getABTestConfigDoubleValue(String key){
		try{
			Class clazz = GameUtils.loadClass("com.jaltevia.abtest.FirebaseAbtest");
			if(clazz !=null ){
				Method method = clazz.getMethod("getRemoteConfigDouble", String.class);
				if(method != null){
					Object object = method.invoke(null, key);
					if(object != null){
						return Double.valueOf(String.valueOf(object));
					}
				}
			}
		} catch (Exception e){
			KarmaLog.logException("deleteFirebaseInstall()" + e.toString());
		}
		return 0.0d;
	}

	/**
	 * Boolean.valueOf returns true only for "true" in any case, so "1" or "yes" give false, as do
	 * a missing module and a null value.
	 */
	public boolean getABTestConfigBooleanValue(String key){
		try{
			Class clazz = GameUtils.loadClass("com.jaltevia.abtest.FirebaseAbtest");
			if(clazz !=null ){
				Method method = clazz.getMethod("getRemoteConfigBoolean", String.class);
				if(method != null){
					Object object = method.invoke(null, key);
					if(object != null){
						return Boolean.valueOf(String.valueOf(object));
					}
				}
			}
		} catch (Exception e){
			KarmaLog.logException("deleteFirebaseInstall()" + e.toString());
		}
		return false;
	}

}
