/*
 * Runs one purchase through the Play Billing library as a chain of steps: connect, clear purchases
 * still owned, get a transaction id, look up the SKU, then open the purchase screen. Each step is
 * built as currentStep, a BaseCallback whose message names the step, and is started through
 * ensureBillingConnected. That method runs the step at once when the client is ready, or connects
 * first and lets the setup callback run it. onStepCompleted marks the step true in stepStatus and
 * starts the next one. Failures go through retryCurrentStep and handleRetry, which reschedule the
 * step on a Timer up to a configured count, while onPayResult ends the flow. Worker threads, Timer
 * threads and billing callbacks all read and write the same fields.
 */
package com.jaltevia.user.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonKeySorter;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.StringTables;
import com.jaltevia.user.login.BaseCallback;
import com.jaltevia.user.login.OrderUtils;
import com.jaltevia.user.bean.KarmaOrderBean;
import com.jaltevia.user.manager.UserManager;
import com.jaltevia.user.pay.util.PayUtils;
import com.jaltevia.user.view.BaseDialogActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Pay to Google
 */
public class GooglePlayActivity extends BaseDialogActivity implements PurchasesUpdatedListener {
    private String logTag = "GooglePlayActivity -- ";
    /**
     * Set to this in onCreate and passed to launchBillingFlow as the Activity that hosts the
     * purchase screen.
     */
    private Activity activity;
    
    // Current concurrent billing request(single)
    private SkuDetails skuDetails = null;  // google SkuDetails
    /**
     * originalJson and orderId are filled only in handlePurchases, so any failure reported before
     * a purchase arrives passes null for both to onPayResult.
     */
    private String originalJson = null;    // returned order info
    private String orderId = null;         // google order no
    /**
     * Set in handlePurchases; onPayResult parses its original JSON to choose between the success
     * and failure funnel reports.
     */
    private Purchase purchase = null;
    /**
     * Built in onCreate and rebuilt by ensureBillingConnected when null; release sets it to null,
     * and after that retryCurrentStep returns without retrying.
     */
    private BillingClient billingClient = null;
    /**
     * Read from the intent extras. Its transId is later replaced by a server id or by one built
     * from the purchase time, and it is stored to the database and preferences in the launch step.
     */
    private UserOrder order;               // current pay order (会保存至DB和SP)
    /**
     * Milliseconds from Purchase.getPurchaseTime; used to rebuild the transId of a no-platform
     * order and sent as transTime on a successful report.
     */
    private long purchaseTime = 0l;        // google order purchase time
    
    // Retry
    private int totalRetries = 0;
    /**
     * Counts reconnects after a disconnect or a null setup result; retryCurrentStep compares it
     * with getGPRetryTimes. totalRetries above sums every kind of retry and is sent in the final
     * report.
     */
    private int disconnectRetries = 0;
    /**
     * Each of the four per-step counters is checked in handleRetry against getGPRetryTimes. With a
     * limit of 3, the failures counted as 1 to 3 each schedule a retry and raise the counter to 3,
     * and the fourth failure ends the flow. sdk_pay_launchUI has no counter and no case there.
     */
    private int initRetries = 0;           // BillingClient初始化重连次数
    private int consumeRetries = 0;        // 内购商品消耗前查询已购次数
    private int transIdRetries = 0;        // 内购订单获取重连次数
    private int skuQueryRetries = 0;       // 内购商品查询重连次数
    
    // Google PayInApp flow status
    private boolean billingReady;          // 是否处于连接可用状态
    /**
     * Starts true; release sets it false, after which setup callbacks, disconnect handling and
     * retryCurrentStep do nothing.
     */
    private boolean paying = true;         // 模块是否激活
    /**
     * Replaced by each step method before it calls ensureBillingConnected. Its message is the
     * switch key in onStepCompleted and handleRetry, and Timer retries run whichever step is
     * current when they fire.
     */
    private BaseCallback currentStep = null;  // Google Pay Step:1.sdk_pay_init 2.sdk_pay_consume_beforePay 3.sdk_pay_getTransid 4.sdk_pay_querySku 5.sdk_pay_launchUI
    /**
     * All five keys are put to false in onCreate before any step runs. The step bodies compare
     * get(...) with true, which unboxes the value, so a key missing from the map would throw
     * instead of reading as false.
     */
    private HashMap<String, Boolean> stepStatus = new HashMap<>(); // 支付环节状态标识，用于异常重试时避免不必要操作
    /**
     * The in-progress flags below are set at the start of a step's execute and make a second call
     * to the same step return early, for example a Timer retry that overlaps a setup callback.
     */
    private boolean initializing = false;
    private boolean consumeQuerying = false;
    private boolean subsQuerying = false;
    private boolean creatingOrder = false;
    private boolean skuQuerying = false;
    private boolean launchingUI = false;
    /**
     * The last failure, set in retryCurrentStep or by a failed order creation, and passed to
     * onPayResult once a step's retries run out.
     */
    private int failCode;
    private String failMessage;
    
    // 谷歌BillingClient连接回调
    BillingClientStateListener billingListener = new BillingClientStateListener() {
    	
        @Override
        public void onBillingSetupFinished(final BillingResult billingResult) {
        	// Acts only while paying. The result is stored on currentStep; an OK result lets the
        	// current step run, whichever step started the connection.
        	if(paying) { // 当前执行支付渠道
        		KarmaLog.logMessage(logTag,"onBillingSetupFinished onresume paying");
                String step = currentStep.message;
                KarmaLog.logMessage(logTag,"onBillingSetupFinished billingResult receive:"+step);
            	if(billingResult!=null) { // Billing初始化正常，结果非空
            		if(currentStep != null) {
            			currentStep.setResult(billingResult); // 记录BillingResult
            		}
	                // billingReady set to true lets later ensureBillingConnected calls run steps
	                // directly instead of starting another connection.
	                if(isBillingResultOk(billingResult)) { //初始化结果为ok
	                    billingReady = true;//标识客户端可用，允许进入下个支付环节
	                    if(currentStep != null) {
	                    	currentStep.execute();
	                    }
	                } else { // billingResult 结果非ok
	                	KarmaLog.logMessage(logTag,"onBillingSetupFinished billingResult not null and no ok");
	                    // retryCurrentStep retries only timeout, disconnected and unavailable
	                    // codes; any other code ends the flow with that code.
	                    retryCurrentStep(billingResult);//进入重连机制
	                }
            	} else {  // billingResult is null
            		KarmaLog.logMessage(logTag,"onBillingSetupFinished billingResult is null");
            		// A null result takes the disconnect path in retryCurrentStep: it counts
            		// against disconnectRetries and reconnects only if the client is not ready.
            		retryCurrentStep(billingResult);
            	}
        	}else {
        		KarmaLog.logMessage(logTag,"onBillingSetupFinished no paying");
        	}
           
        }
        @Override
        public void onBillingServiceDisconnected() {
        	// Cleared so that the next ensureBillingConnected call reconnects before it runs a
        	// step.
        	billingReady = false;
        	if(paying) {
        		// A retry starts here only while initialization is unfinished. After that, a
        		// disconnect only clears billingReady, and the next step reconnects when it is
        		// started.
        		if(stepStatus.get("sdk_pay_init") == false) {
        			KarmaLog.logMessage(logTag,"谷歌初始化过程中断开连接");
        			initializing = false;  // 考虑到断开连接可能导致一直初始化中，需要重置状态便于再次初始化
        			retryCurrentStep(null);  
        		}
        	}else {
        		KarmaLog.logMessage(logTag,"非谷歌支付过程中断开连接");
        	}
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        	// The interval is in seconds; scheduleRetry multiplies it by 1000 before it schedules
        	// the Timer.
        	KarmaLog.logMessage(logTag, "当前设置的重试次数为" + KarmaSDK.getInstance().getGPRetryTimes()+"次,重试间隔为" + KarmaSDK.getInstance().getGPRetryInterval()+"秒");
        	Bundle bundle = getIntent().getExtras();
    		// The key comes from StringTables. A missing order ends the flow with code 16 before
    		// any billing client exists, and reportPayEvent skips a null order.
    		order = (UserOrder)bundle.getSerializable(StringTables.strings[70]);
            if(order == null) {
            	onPayResult(16, null, null, null);
            	return;
            }
        	activity = this;  //  页面
        	// Must run before reportPayEvent and the setStep calls, because both read KarmaSDK's
        	// current order.
        	initOrderState();
        	// 初始化支付流程状态
        	stepStatus.put("sdk_pay_init", false);
        	stepStatus.put("sdk_pay_consume_beforePay", false);
        	stepStatus.put("sdk_pay_getTransid", false);
        	stepStatus.put("sdk_pay_querySku", false);
        	stepStatus.put("sdk_pay_launchUI", false);
        	// 上报支付流程监测点
        	reportPayEvent("sdk_pay_init", "330005", null, null, null, null);
        	KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_init");
        	// Initialize billingClient
        	System.out.println(logTag+"PaySdk开始初始化billingclient");
        	// setListener(this) sends purchase results to onPurchasesUpdated.
        	billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        	currentStep = new BaseCallback() {
        		
        		@Override
        		public void execute() {
        			KarmaLog.logMessage(logTag,"触发初始化Runnable");
        			if (stepStatus.get("sdk_pay_init") == true) {
            			KarmaLog.logMessage(logTag,"初始化步骤已完成，无需重复操作");
            			return;
            		}
            		if(initializing==true) {
            			KarmaLog.logMessage(logTag,"正在初始化，取消本次Runnable");
            			return;
            		} else {
            			initializing = true;
            		}
            		// When reached from onBillingSetupFinished the client is already ready, so the
            		// step completes at once. A call made while the client is not ready starts
            		// another connection and leaves initializing set.
            		if(billingClient != null) { 
		            	if (!billingClient.isReady()) {// 客户端未连接
		            		billingClient.startConnection(billingListener); 
		    			} else {// 已连接
		    				onStepCompleted();  // 客户端已连接
		    			}
            		}
        		}
        	};
        	currentStep.setMessage("sdk_pay_init"); //记录当前所处环节
        	// billingReady is still false here, so this only starts the connection. The init body
        	// first runs from onBillingSetupFinished once the setup result is OK.
        	ensureBillingConnected();
		} catch (Exception e) {
			// Any exception during setup ends the flow with code 19 and the exception text passed
			// through JsonKeySorter.stripSpecialChars.
			onPayResult(19, null, null, JsonKeySorter.stripSpecialChars(e.toString()));
			KarmaLog.logException(e.toString());
		}
    }
    
    // This order becomes KarmaSDK's current order, on which each pay step is recorded.
    private void initOrderState() {
        KarmaSDK.getInstance().setUserOrder(order);
    }

    /**
     * For subscription orders the support check runs synchronously on the calling thread, and the
     * flow ends with 39 or 40 when subscriptions are unavailable. The installed step then lists
     * owned INAPP purchases on a worker thread and passes those to be consumed on to
     * consumeInappBeforePay.
     */
    private void queryInappPurchases() {

		if (order.getPayType().equals("subs")) {
			BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
			if(billingResult == null) { 
				onPayResult(39, null, null, null);
				return;
			}
			if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				System.out.println(logTag+"PaySdk 不支持订阅"+billingResult.getResponseCode());
				onPayResult(40, null, null, billingResult.getDebugMessage());
				return;
			} else {
				System.out.println(logTag+"PaySdk 支持订阅");
			}
		}
		// INAPP
		System.out.println(logTag+"PaySdk查询历史Inapp购买");
		// The message stays sdk_pay_consume_beforePay through the INAPP query, the INAPP consumes,
		// the subscription query and the acknowledgements. One consumeRetries budget and one
		// onStepCompleted case therefore cover them all.
		reportPayEvent("sdk_pay_consume_beforePay", "330006", null, null, null, null);
		KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_consume_beforePay");
        currentStep = new BaseCallback() {
        	
        	@Override
    		public void execute() {
        		KarmaLog.logMessage(logTag,"触发查询Runnable");
        		if (stepStatus.get("sdk_pay_consume_beforePay") == true) {
        			KarmaLog.logMessage(logTag,"查询购买步骤已完成，无需重复操作");
        			return;
        		}
        		if(consumeQuerying==true) {
        			KarmaLog.logMessage(logTag,"正在进行支付前查询inapp购买，跳过本次Runnable");
        			return;
        		} else {
        			consumeQuerying = true;
        		}
            	// queryPurchases returns its result directly, so it runs off the caller's thread.
            	// Every later step in this chain starts from this worker thread.
            	Thread thread = new Thread() {
    	            public void run() {    	            
    	            	// If release has already cleared the client, the thread ends without going
    	            	// on.
    	            	if(billingClient != null) { // 已连接
    	            		//查询历史消耗性商品
		                	Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
		                	if(purchasesResult==null) { // result is null
		                		// A null result is handled like having no purchases: the chain
		                		// moves on to the subscription query.
		                		consumeInappBeforePay(null);
		                	} else {
		                		List<Purchase> purchases = purchasesResult.getPurchasesList();
		                		
			                	if(purchases!=null) { // 商品列表非空
			                		KarmaLog.logMessage(logTag,"支付前查询购买记录个数"+purchases.size());
				                	boolean needConsume = false;
				                	List<Purchase> purchasesConsume =  new ArrayList<Purchase>();
				                	for(Purchase purchase: purchases) {
				                		KarmaLog.logMessage(logTag,"支付前遍历查询到的购买："+(purchase==null?"null":(purchase.getPurchaseState()+",isacknow:"+purchase.isAcknowledged())));
				                		if(purchase!=null) {
				                			String productId = purchase.getSku();
					                		// SKUs in the pre-registration list are left owned.
					                		// For example, owned [A, B] with B in the list gives a
					                		// consume list of [A].
					                		if(!GameHelp.getPreRegistGoodList().contains(productId)) { // 非预置商品
					                			needConsume = true;
					                			purchasesConsume.add(purchase);
					                		}
				                		}
				                		
				                	}
				                	if(needConsume) { //存在需要消耗的商品
				                		consumeInappBeforePay(purchasesConsume);
				                	} else { 
				                		// Null means nothing to consume, so consumeInappBeforePay
				                		// goes straight to querySubsPurchases.
				                		consumeInappBeforePay(null);
				                	}
			                	} else { // 商品列表空，进入下一步
			                		consumeInappBeforePay(null);
			                	}
		                	}
    	            	}
    	            }
            	};
            	thread.start();
        	}
        };
        currentStep.setMessage("sdk_pay_consume_beforePay");
        ensureBillingConnected();  
	}
	
	/**
	 * Collects owned subscriptions that are not yet acknowledged and acknowledges them one by one.
	 * If subscriptions are unsupported, or the result or list is null, or nothing is pending, the
	 * before-pay step completes.
	 */
	private void querySubsPurchases() {
		// Subs
		System.out.println(logTag+"PaySdk查询历史Subs购买");
        currentStep = new BaseCallback() {
        	
        	@Override
    		public void execute() {
        		KarmaLog.logMessage(logTag,"触发查询Runnable");
        		// Checks the same stepStatus key as the INAPP query, but it has its own
        		// subsQuerying flag instead of consumeQuerying.
        		if (stepStatus.get("sdk_pay_consume_beforePay") == true) {
        			KarmaLog.logMessage(logTag,"查询购买步骤已完成，无需重复操作");
        			return;
        		}
        		if(subsQuerying==true) {
        			KarmaLog.logMessage(logTag,"正在进行支付前查询subs购买，跳过本次Runnable");
        			return;
        		} else {
        			subsQuerying = true;
        		}
            	Thread thread = new Thread() {
    	            public void run() {
    	            	if(billingClient != null) { // 已连接
    	            		// Unlike queryInappPurchases, an unsupported feature is not an error
    	            		// here; the step just completes.
    	            		BillingResult billingResult =billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
    	            		if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
	    	            		//查询历史Subs
	    		            	Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
	    		            	if(purchasesResult==null) {
	    		            		onStepCompleted();
	    		            	} else {
	    		            		List<Purchase> purchases = purchasesResult.getPurchasesList();
	    			                if(purchases!=null) {
	    			                	KarmaLog.logMessage(logTag,"支付前查询购买记录个数"+purchases.size());
	    			                	boolean needConsume = false;
	    			                	List<Purchase> purchasesConsume =  new ArrayList<Purchase>();
	    			                	for(Purchase purchase: purchases) {
	    			                		KarmaLog.logMessage(logTag,"支付前遍历查询到的购买："+(purchase==null?"null":(purchase.getPurchaseState()+",isacknow:"+purchase.isAcknowledged())));
	    			                		if(purchase!=null) {
	    				                		// Subscriptions that are already acknowledged stay
	    				                		// owned and are skipped.
	    				                		if(!purchase.isAcknowledged()) {
	    				                			needConsume = true;
	    				                			purchasesConsume.add(purchase);
	    				                		}
	    			                		}
	    			                	}
	    			                	if(needConsume) { //存在需要确认的订阅
	    			                		consumeSubsBeforePay(purchasesConsume);
	    			                	} else { 
	    					                onStepCompleted();
	    			                	}
	    			                } else {
	    					         	onStepCompleted();	
	    			                }
	    		            	}
    	            		} else {
    				          	onStepCompleted();
    	            		}
    	            	}
    	            }
            	};
            	thread.start();
        	}
        };
        currentStep.setMessage("sdk_pay_consume_beforePay");
        ensureBillingConnected();
	}
    
    /**
     * Dispatches on currentStep.message: it clears that step's in-progress flag, marks the step
     * true and starts the next. The order is init, consume_beforePay, getTransid (skipped for
     * no-platform orders), querySku, then launchUI. The launchUI case only records completion, and
     * ensureBillingConnected then refuses any further step.
     */
    private void onStepCompleted() {
    	switch(currentStep.message) {
		    	case "sdk_pay_init":
		    		KarmaLog.logMessage(logTag,"-------------初始化完成----------------");
		    		initializing = false;
		    		stepStatus.put("sdk_pay_init", true);
		    		queryInappPurchases();
		    		break;	
		    	case "sdk_pay_consume_beforePay":
		    		KarmaLog.logMessage(logTag,"-------------支付前查询购买完成----------------");
		    		consumeQuerying = false;
		    		stepStatus.put("sdk_pay_consume_beforePay", true);
		    		// No-platform orders skip server order creation; handlePurchases rebuilds
		    		// their transId from the purchase time.
		    		if(order.isNoPlatformOrder()) { // 无需向平台侧获取订单号，本地组装
		    			querySkuDetails();
		    		} else { // 发送服务端创建订单请求
		    			startCreateOrder();
		    		}
		    		break;	
		    	case "sdk_pay_getTransid":
		    		KarmaLog.logMessage(logTag,"-------------创建订单完成----------------");
		    		creatingOrder = false;
		    		stepStatus.put("sdk_pay_getTransid", true);
		    		querySkuDetails();
		    		break;	
		    	case "sdk_pay_querySku":
		    		KarmaLog.logMessage(logTag,"-------------查询本地商品完成----------------");
		    		skuQuerying = false;
		    		stepStatus.put("sdk_pay_querySku", true);
		    		launchBillingUi();
		    		break;	
		    	case "sdk_pay_launchUI":
		    		KarmaLog.logMessage(logTag,"-------------拉起界面完成----------------");
		    		launchingUI = false;
		    		stepStatus.put("sdk_pay_launchUI", true);
		    		break;						
    	}
    }
    
    /**
     * Posts to the UI thread because onPayResult can be called from worker, Timer or billing
     * callback threads.
     */
    private void showToast(String toast,boolean longLength) {					
		this.runOnUiThread(new Runnable() { 
			@Override 
			public void run() { 
			  Toast.makeText(GooglePlayActivity.this, toast, longLength?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show(); 
			} 
		});
	}
    
    
    /**
     * Wraps the next action as the current step so that it waits for a ready client. It has no
     * stepStatus guard, so a Timer retry re-enters consumeInappPurchases with the list as it
     * stands after the items already removed.
     */
    private void consumeInappBeforePay(final List<Purchase> purchases) {
    	KarmaLog.logMessage(logTag,"购买前需要消耗Inapp个数："+(purchases==null?"0":purchases.size()));
    	// 支付前消耗商品
        currentStep = new BaseCallback() {
        	
        	@Override
    		public void execute() {
        		KarmaLog.logMessage(logTag,"触发支付前消耗Runnable");
        		if(purchases!=null) {
        			consumeInappPurchases(purchases);
        		} else {
        			querySubsPurchases();
        		}
        	}
        };
        currentStep.setMessage("sdk_pay_consume_beforePay");
        ensureBillingConnected();  
	}
    
    /**
     * Same scheme as consumeInappBeforePay, for subscriptions to acknowledge; the list is never
     * null here because querySubsPurchases passes it only when it has entries.
     */
    private void consumeSubsBeforePay(final List<Purchase> purchases) {
    	KarmaLog.logMessage(logTag,"购买前需要消耗Subs个数："+(purchases==null?"0":purchases.size()));
    	// 支付前确认订阅
        currentStep = new BaseCallback() {
        	
        	@Override
    		public void execute() {
        		KarmaLog.logMessage(logTag,"触发支付前消耗Runnable");
        		consumeSubsPurchases(purchases);
        	}
        };
        currentStep.setMessage("sdk_pay_consume_beforePay");
        ensureBillingConnected();  
	}
    
    /**
     * Takes the head of the list, uploads it, then acknowledges it. On OK or ITEM_NOT_OWNED it
     * removes the head and recurses, and an empty list completes the step. For a list of two that
     * both return OK: two acknowledgements, then onStepCompleted. Any other code retries through
     * retryCurrentStep with the same head still in place.
     */
    private void consumeSubsPurchases(final List<Purchase> purchases){
	     try {
	    	int size = purchases.size();
	    	System.out.println(logTag+"Subs待消耗个数："+size);
	    	if(size==0) {
	    		// Haven't any purchases pay Pengding or Success
			    onStepCompleted();
	    	} else { // Have purchases
	    		final Purchase purchase = purchases.get(0);
	    		// Both uploads run before the acknowledgement, so a retried head is uploaded again
	    		// on each attempt.
	    		PayUtils.uploadKarmaServer(purchase); // 上传充值成功信息至服务端
	    		PayUtils.uploadNoInfoOrderToBigData(purchase);  //上传BIG信息至大数据
	    		if(billingClient != null) { // 已连接
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                	billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                		@Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    		int code = billingResult.getResponseCode();
                    		System.out.println(logTag+"PaySdk Subs消费结果:" + code);
                    		// ITEM_NOT_OWNED counts as done, so a purchase that is no longer owned
                    		// does not hold up the rest of the list.
                    		if(code==BillingClient.BillingResponseCode.OK || code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    			purchases.remove(0);
                    			consumeSubsPurchases(purchases);
                    		}
                    		else{
                    			retryCurrentStep(billingResult);
                    		}
                        }	
	                });
	    		}
	    	}
	     } catch(Exception e) {
		     KarmaLog.logException(e.toString());
		 }
    }
    
    /**
     * INAPP version of consumeSubsPurchases, using consumeAsync. An empty list moves on to
     * querySubsPurchases, so subscriptions are checked only after every INAPP item is consumed.
     */
    private void consumeInappPurchases(final List<Purchase> purchases){
	 	 try {
	 		 	int size = purchases.size();
		    	System.out.println(logTag+"Inapp待消耗个数："+size);
		    	if(size==0) {
		    		// Haven't any purchases pay Pengding or Success
		    		querySubsPurchases();
		    	} else { // Have purchases
		    		final Purchase purchase = purchases.get(0);
		    		PayUtils.uploadKarmaServer(purchase); // 上传充值成功信息至服务端
		    		PayUtils.uploadNoInfoOrderToBigData(purchase);  //上传BIG信息至大数据
					if(billingClient != null) { // 已连接
                    	ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    	billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    		@Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    			int code = billingResult.getResponseCode();
                        		System.out.println(logTag+"PaySdk Inapp消费结果:" + code);
                        		if(code==BillingClient.BillingResponseCode.OK || code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                        			purchases.remove(0);
                        			consumeInappPurchases(purchases);
                        		}
                        		else{
                        			retryCurrentStep(billingResult);
                        		}
                            }	
    	                });
    	    		}
		    	}
	 	 } catch(Exception e) {
	    	 KarmaLog.logException(e.toString());
	     }
	 }
    
    // Pay event handle and consume
    private void handlePurchases(final List<Purchase> purchases){
        // Only the first purchase in the list is handled. Its time, original JSON and order id are
        // recorded on the fields and on the order. It is then consumed (INAPP) or acknowledged
        // (subscription), and success is reported from that callback.
        try {
        		final Purchase purchase = purchases.get(0);
        		if(purchase!=null) {
	        		purchaseTime = purchase.getPurchaseTime();
	        		// 若是透传提前构造的订单，需要用购买时间重建其订单号
	        		if(order.isNoPlatformOrder()) {
	    				// The new id is the UTC purchase time as 14 digits (yyyyMMddHHmmss)
	    				// followed by the user id; for userId 42 it is those 14 digits then 42.
	    				String transId = GameHelp.formatTimestampUtc("yyyyMMddHHmmss", purchaseTime)+order.getUserId(); // 支付成功，透传订单号
	    	        	order.setTransId(transId); // 替换临时订单号
	    	        	KarmaSDK.getInstance().setUserOrder(order);  //更新当前订单
	    			}
	        		originalJson = purchase.getOriginalJson();
	        		orderId = purchase.getOrderId();
	        		order.setChannelTransId(purchase.getOrderId()); //Google订单号写入Order
	        		KarmaSDK.getInstance().setUserOrder(order);  //更新当前订单
	        		this.purchase = purchase;
	        		// Check if the purchase is consume or not
	        		if (skuDetails.getType().equals(BillingClient.SkuType.INAPP)) { // Consume
	        			String productId = purchase.getSku();
	        			if(!GameHelp.getPreRegistGoodList().contains(productId)) {
		        			ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		        			if(billingClient != null) { // 已连接
		        				billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
	                        		@Override
	                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
	                        			// Success is reported whatever the consume response code
	                        			// is; that code is only logged.
	                        			PayUtils.uploadKarmaServer(purchase); // 上传充值成功信息至服务端
	                        			System.out.println(logTag+"支付后消费结果:"+(billingResult==null?"null":(billingResult.getResponseCode()+","+billingResult.getDebugMessage())));
	                        			onPayResult(0, orderId, originalJson, null);
	                            	}	
		        				});
		        			}else {
		        				PayUtils.uploadKarmaServer(purchase);
		    	    			onPayResult(0, orderId, originalJson, null);
		        			}
	        			}
	        		} else { // Subscription confirmation
	        			AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
	                	if(billingClient != null) { // 已连接
	                		billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
	                    		@Override
	                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
	                    			PayUtils.uploadKarmaServer(purchase); // 上传充值成功信息至服务端
	                    			System.out.println(logTag+"支付后确认结果:"+(billingResult==null?"null":(billingResult.getResponseCode()+","+billingResult.getDebugMessage())));
	                    			onPayResult(0, orderId, originalJson, null);
	                            }	
	    	                });
	                	} else {
	                		PayUtils.uploadKarmaServer(purchase);
	    	    			onPayResult(0, orderId, originalJson, null);
	                	}
	        		}
        		} else {
        			// A null first purchase is still reported with code 0, with orderId and
        			// originalJson still unset.
        			onPayResult(0, orderId, originalJson, null);
        		}
        } catch(Exception e) {
        	onPayResult(0, orderId, originalJson, null);
       	 	KarmaLog.logException(e.toString());
        }
    }
    
    // UserCenter CreateUserOrderNumber
    private void startCreateOrder(){
		// 上报创建订单监测点
		reportPayEvent("sdk_pay_getTransid", "330007", null, null, null, null);
		// The recorded step is what reportPayEvent later sends as the step reached if the flow
		// ends.
		KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_getTransid");
		System.out.println(logTag+"PaySdk开始创建订单");
        // Reuses an existing transId. Otherwise the id is fetched from the server on a worker
        // thread. It still goes through ensureBillingConnected, so it waits for a ready client
        // even though it makes no billing call.
        currentStep = new BaseCallback() {
        	
        	@Override
    		public void execute() {
        		KarmaLog.logMessage(logTag,"触发创建订单Runnable");
        		if (stepStatus.get("sdk_pay_getTransid") == true) {
        			KarmaLog.logMessage(logTag,"创建订单步骤已完成，无需重复操作");
        			return;
        		}
        		if(creatingOrder==true) {
        			KarmaLog.logMessage(logTag,"正在创建订单，取消本次Runnable");
        			return;
        		} else {
        			creatingOrder = true;
        		}
        		if(order!=null) {
            		String transId = order.getTransId();
            		if(transId!=null && !"".equals(transId)) { 
            			onStepCompleted();
            		} else { //创建订单
				    	Thread thread = new Thread() {
        		            public void run() {
        		            	KarmaOrderBean bean = OrderUtils.getUserOrderNumber();
        		            	//判断是否获取成功
        		            	if(bean==null|| bean.getCode()!=200 || bean.getTransId()==null || TextUtils.isEmpty(bean.getTransId())) {
        		            		failCode = 9;
        		            		// For a bean with code 500 and message "busy", failMessage is
        		            		// built from "500&busy". failCode 9 makes onPayResult show the
        		            		// network toast once retries run out.
        		            		failMessage = JsonKeySorter.stripSpecialChars(bean == null ? "null" : bean.getCode()+"&"+bean.getMessage());
        		            		creatingOrder = false;
        		            		// creatingOrder is cleared before the retry so that the
        		            		// rescheduled execute is not skipped as a duplicate; the
        		            		// retries are limited by transIdRetries.
        		            		handleRetry(false);
        		            	} else {
        		            		if(order!=null) {
        		            			order.setTransId(bean.getTransId());  //修改Order订单号
        			            		KarmaSDK.getInstance().setUserOrder(order);  //更新当前订单
        			            		onStepCompleted();
        		            		}
        		            	}
        		            }
				    	};
				    	thread.start();
            		}
        		}
        	}
    	};
    	currentStep.setMessage("sdk_pay_getTransid");
        ensureBillingConnected();  
	}
    
    // Pay from google, query skudetails before pay
    private void querySkuDetails() {
    	System.out.println(logTag+"PaySdk开始查询sku信息");
    	// 上报查询本地商品监测点
    	reportPayEvent("sdk_pay_querySku", "330008", null, null, null, null);
    	KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_querySku");
        currentStep = new BaseCallback() {
        	
        	@Override
    		public void execute() {
        		KarmaLog.logMessage(logTag,"触发获取本地商品Runnable");
        		if(stepStatus.get("sdk_pay_querySku") == true) {
        			KarmaLog.logMessage(logTag,"查询本地步骤已完成，无需重复操作");
        			return;
        		}
        		
        		if(skuQuerying==true) {
        			KarmaLog.logMessage(logTag,"正在查询本地商品，取消本次Runnable");
        			return;
        		} else {
        			skuQuerying = true;
        		}
        		
        		// SKU details kept from an earlier attempt complete the step without another
        		// query.
        		if(skuDetails!=null) {
        			onStepCompleted();
        			return;
        		}
        		List<String> skuList = new ArrayList<String>();
        		skuList.add(order.getProductId());	
        		//Search
            	SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            	if(billingClient != null && order!=null) {
            		// payType "inapp" queries INAPP; any other value queries SUBS.
            		if (order.getPayType().equals("inapp")) {
    	            	params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            		} else {
    	            	params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            		}
		            billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
		                @Override
		                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
		                	try {
			                	//显示查询信息
		                		KarmaLog.logMessage(logTag,"支付前查询本地商品结果："+billingResult.getResponseCode()+","+billingResult.getDebugMessage());
			                	if(billingResult!=null && billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && skuDetailsList!=null) {
			                		//显示本地商品个数
			                		int size = skuDetailsList.size();
			                		KarmaLog.logMessage(logTag,"支付前查询本地商品个数："+size);
			                		for (SkuDetails skuDetails : skuDetailsList) {
				                		if(skuDetails == null) continue;
			                			KarmaLog.logMessage(logTag,"开始匹配"+skuDetails.getSku()+",mInfor:"+order.getProductId());
			                			// The first entry whose SKU equals the order's product id
			                			// is stored on the field, and the step completes.
			                			if (skuDetails.getSku().equals(order.getProductId())) {
	                						GooglePlayActivity.this.skuDetails = skuDetails;
	                						onStepCompleted();
	                						break;
		                				}
			                		}
			                		// An OK response with no matching SKU ends the flow with code
			                		// 23 and is not retried.
			                		if(GooglePlayActivity.this.skuDetails == null) { //未匹配到商品
			                			failCode = 23;
		                				failMessage = "google console have not iap "+order.getProductId();
		                				skuQuerying = false;
		                				onPayResult(failCode, order.getTransId(), null, failMessage);
			                		}
			                	} else {
			                		skuQuerying = false;
			                		// A non-OK result or a null list goes to retryCurrentStep, and
			                		// skuQuerying is cleared first so that the retried execute is
			                		// not skipped.
			                		retryCurrentStep(billingResult);
			                	}
		                	}catch(Exception e) {
		                		KarmaLog.logException(e.toString());
		                	}
		                }
		            });        
            	}
        	}
        };
        currentStep.setMessage("sdk_pay_querySku");
        ensureBillingConnected();  
    }
    
    // Pay to Google launchBillingFLow
    private void launchBillingUi() {
	    // 上报拉起界面监测点
    	reportPayEvent("sdk_pay_launchUI", "330009", null, null, null, null);
    	// Reported before the purchase screen opens; the step stays current until
    	// onPurchasesUpdated completes it.
    	KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_launchUI");
        currentStep = new BaseCallback() {
        	
        	@Override
    		public void execute() {
				try {
		        	KarmaLog.logMessage(logTag,"触发拉起UIRunnable");
		        	if(stepStatus.get("sdk_pay_launchUI") == true) {
				        KarmaLog.logMessage(logTag,"本次支付流程已完成，无需重复操作");
				        return;
		        	}
		        	if(launchingUI==true) {
		        		System.out.println(logTag+"PaySdk已经正在拉起或已经拉起了LaunchUI");
		        		return;
		        	}
		        	// Game data is required; without it the flow ends with code 16 before the
		        	// order is stored.
		        	if(KarmaSDK.mDataBean == null) {
		        		onPayResult(16, order.getTransId(), null, "not found gameInfo");
		        		return;
		        	}
		        	
					// The role and version data are copied into the order, which is then saved to
					// the database. The preferences value is the product id joined to the order's
					// Gson JSON by a StringTables entry, written with HTML escaping off.
					order.setGameVersion(KarmaSDK.mDataBean.getGameVersion());
					order.setRoleId(KarmaSDK.mDataBean.getRoleId());
					order.setRoleLevel(KarmaSDK.mDataBean.getRoleLevel());
					order.setCastleLevel(KarmaSDK.mDataBean.getCastleLevel());
					KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).insertOrder(order);
					GameUtils.putPrefsRaw(KarmaSDK.getInstance().getContext(),
							"KarmaGPV3Pay",order.getProductId() + StringTables.strings[72] + new GsonBuilder().disableHtmlEscaping().create().toJson(order));

		        	// 构造obfuscatedAccountId
		        	String acc = order.getUserId();
		        	// The length is checked on the plain user id, before simpleEncrypt; more than
		        	// 64 characters ends the flow with code 41.
		        	if(acc.length()>64) {
		        		onPayResult(41, order.getTransId(), null, "ObfuscatedAccountId too length:"+acc);
		        		return;
		        	}
		        	System.out.println(logTag+"透传acc信息是："+acc+",长度："+acc.length());
		        	// 构造obfuscatedProfileId
		        	String game;
		        	// getGPRealProfile picks the role id. Otherwise cpOrderId#sdkId is used, for
		        	// example "A1" and "7" give "A1#7", 4 characters. Only that second form is
		        	// length-checked, and more than 64 ends the flow with 42.
		        	if(KarmaSDK.getInstance().getGPRealProfile()) { // 构造游戏角色ID
		        		game = order.getRoleId();
		        		System.out.println(logTag+"透传game信息是："+game);
		        		game = GameUtils.simpleEncrypt(game);
		        	} else {  //构造游戏透传信息:cpOrderId#sdkId
		            	game = order.getCpOrderId()+"#"+order.getSdkId();
		            	if(game.length()>64) {
		            		onPayResult(42, order.getTransId(), null, "setObfuscatedProfileId too length:"+game);
		            		return;
		            	}
		            	System.out.println(logTag+"透传game信息是："+game+",长度："+game.length());
		            	game = GameUtils.simpleEncrypt(game);
		        	}
		        	// Both values pass through GameUtils.simpleEncrypt before they are set on the
		        	// flow params.
		        	acc = GameUtils.simpleEncrypt(acc);
		        	System.out.println(logTag+"透传acc信息加密是："+acc+",长度："+"");
		        	if(billingClient != null) {
		        		// Set before the launch so that a retried execute returns early;
		        		// onStepCompleted clears it when onPurchasesUpdated arrives.
		        		launchingUI = true;
		        		if(game!=null) {
		        			System.out.println(logTag+"透传game信息加密是："+game);
		        			BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(acc).setObfuscatedProfileId(game).build();
		        			billingClient.launchBillingFlow(GooglePlayActivity.this.activity, flowParams);
		        		} else {
		        			BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(acc).build();
		        			billingClient.launchBillingFlow(GooglePlayActivity.this.activity, flowParams);
		        		}
		        	}
				} catch (Exception e) {
					KarmaLog.logException(e.toString());
				}
		        
        	}
        };
        currentStep.setMessage("sdk_pay_launchUI");
        ensureBillingConnected(); 
    }
    
    //支付结果处理方法
    private void onPayResult(int code, String cpOrderId, String message, String failedMsg) {
    	// Code 0 is success. When a purchase exists, its purchaseState "0" is reported as Success
    	// with the purchase time; any other state is reported as a failure, with the state as the
    	// fail code.
    	if(code==0) {
    		if(purchase!=null) {
    			String jsonText = purchase.getOriginalJson();  //Get original json
    			try {
    				JSONObject object = new JSONObject(jsonText);
    				String state = object.optString("purchaseState", "");
    				if("0".equals(state)) { // 支付成功
    					reportPayEvent("sdk_pay_handleCallback", "330004", "Success", "", "",String.valueOf(purchaseTime));
    				} else {
    					reportPayEvent("sdk_pay_handleCallback", "330004", StringTables.strings[17], "", state,null);
    				}
				} catch (Exception e) {
					KarmaLog.logException(e.toString());
				}
    		}
    		UserManager.getInstance().notifyPaySuccess(order.getTransId());
    	} else if(code==1) {
    		UserManager.getInstance().notifyPayCancel();
    		reportPayEvent("sdk_pay_handleCallback", "330004", StringTables.strings[25], null, null,null);
    	} else {
    		if (code == 9) {
    			showToast("["+code+"] Please check your network and try again later",true);
    		} else if (code == 3) {
    			showToast("["+code+"] You need to sign in Play Store",true);
    		} else if(code == 7) {  // iap 时才提示
    			if(order!=null && order.getPayType().equals("inapp")) {
    				showToast("["+code+"] pay error",false);
    			}
    		} else {
    			showToast("["+code+"] pay error",false);
    		}
    		UserManager.getInstance().notifyPayFail();
    		reportPayEvent("sdk_pay_handleCallback", "330004", StringTables.strings[17], failedMsg, String.valueOf(code),null);
    	}
    	// Every path ends here. After release sets paying to false, later setup callbacks and
    	// retryCurrentStep calls do nothing.
    	release();
		this.finishSafely();
    }
    
    /**
     * Runs the current step when billingReady is set. Once the launch step is done it refuses to
     * run anything. Otherwise it rebuilds the client if needed and connects, and
     * onBillingSetupFinished runs the step on OK. The check uses the billingReady flag, not
     * isReady.
     */
    private void ensureBillingConnected() {
    	if (billingClient != null && billingReady) {
    		KarmaLog.logMessage(logTag,"触发executeServiceRequest,可执行runnable："+currentStep.message);
            currentStep.execute();
        } else if(stepStatus.get("sdk_pay_launchUI") == true){
        	KarmaLog.logMessage(logTag,"本次支付流程已完毕，禁止继续执行请求");
        } else { // 说明客户端未初始化连接
        	KarmaLog.logMessage(logTag,"触发executeServiceRequest,连接谷歌服务");
        	if (billingClient == null) {
            	billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(GooglePlayActivity.this).build();
            }
            // 连接谷歌服务
            billingClient.startConnection(billingListener);	
        }
    }
    
    /**
	 * Google支付引导界面SDK支付提交数据上报，支付结果记录
	 * */
	private synchronized void reportPayEvent(String step,String pointId,String status,String failedMsg,String failedCode,String purchaseTime)
	{
		 try {
			 	// Nothing is reported when the order or its payId is null.
			 	if (null!=order
			 			&&order.getPayId()!=null) {
				 	PayEventBean bean = new PayEventBean(order.getPayId());
				 	// Only the final callback event carries details. Its step is the last one
				 	// recorded on KarmaSDK's current order; for example, a failure during the SKU
				 	// query reports sdk_pay_querySku.
				 	if(step.equals("sdk_pay_handleCallback")) {
				 		String transId = order.getTransId();  //最新Transid
	                    String channelTransId = order.getChannelTransId();
	                    String order_step = KarmaSDK.getInstance().getUserOrder().getStep();
				 		bean.setPayStatus(status);
				 		bean.setFailCode(failedCode);
				 		bean.setFailReason(failedMsg);
				 		bean.setPlatformTransid(transId);
				 		bean.setThirdTransid(channelTransId);
				 		bean.setStep(order_step);
				 		bean.setProductSn(OrderUtils.getProductSnByMarkMsg(order));
				 		bean.setIap(order.getProductId());
				 		// totalRetries counts every disconnect and per-step retry made during this
				 		// flow.
				 		bean.setRetryTimes(String.valueOf(totalRetries));
				 		bean.setTransTime(purchaseTime); //only google success response
				 	} 
				    GameUtils.reportEvent(KarmaSDK.getInstance().getContext(), step,pointId,"SdkPayFunnel",new Gson().toJson(bean));
			 	}
		 } catch (Exception e) {
			KarmaLog.logException(e.toString());
		 }
	    
	}

    // Billing callbacck，pay to google response
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, List<Purchase> purchases) {
    	// Each branch first calls onStepCompleted while currentStep is normally the launch step.
    	// That marks it done, so ensureBillingConnected refuses further steps, and only then is
    	// the result handled.
    	try {
    		System.out.println(logTag+"PaySdk-OnPurchaseUpdated收到回调");
        	System.out.println(logTag+"Purchase Updated. Response code: "+ (billingResult==null? "null": billingResult.getResponseCode()));
        	System.out.println(logTag+"Purchase Updated. Response msg: "+ (billingResult==null? "null": billingResult.getDebugMessage()));
        	System.out.println(logTag+"Purchase Updated. purchases size: "+ (purchases==null? "null": purchases.size()));
        	// A null result ends the flow with code 38, as does an OK result with no purchases.
        	if(billingResult==null) {
        		onStepCompleted();
        		onPayResult(38, null, null, "onPurchasesUpdated billingResult is null");
        	} else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
        		onStepCompleted();
        		if(purchases==null || purchases.size()==0) { //订单空处理
            		onPayResult(38, null, null, "onPurchasesUpdated purchases is null");
            	} else {
					handlePurchases(purchases);
            	}
        	} else { // other result code
        		onStepCompleted();
        		// Any other response code becomes the result code itself, so USER_CANCELED (1)
        		// reaches the cancel branch of onPayResult.
        		onPayResult(billingResult.getResponseCode(), orderId, originalJson, JsonKeySorter.stripSpecialChars(billingResult.getDebugMessage()));
        	}
        
    	} catch(Exception e) {
    		onStepCompleted();
    		onPayResult(24, orderId, originalJson, JsonKeySorter.stripSpecialChars(e.toString()));
        	KarmaLog.logException(e.toString());
    	}
        
    }
    
    
    // 支付重试机制
    private void retryCurrentStep(BillingResult billingResult) {
    	//只允许支付成功前重试
    	if(!paying || billingClient==null) {
    		KarmaLog.logMessage(logTag,"retryCurrentStep当前no paying");
    		return;
    	}
    	KarmaLog.logMessage(logTag,"retryCurrentStep当前paying & billingclient not null");
    	// result 空处理
    	if(billingResult==null) { // 服务断开连接
    		failCode = 37;
    		failMessage = "onBillingServiceDisconnected";
    		if(disconnectRetries >=KarmaSDK.getInstance().getGPRetryTimes()) { //断开重连次数校验
    			System.out.println("PaySdk "+logTag+"超过断线重连次数");
    			onPayResult(failCode, null, null, failMessage);
    		} else {
    			if(!billingClient.isReady()) {
    				handleRetry(true); // 说明断开连接重试
    			}
    		}
    	} else { // 服务结果非空
    		failCode = billingResult.getResponseCode();
    		failMessage = JsonKeySorter.stripSpecialChars(billingResult.getDebugMessage());
    		KarmaLog.logMessage(logTag,"retryCurrentStep 结果"+failCode+","+failMessage);
    		// Only these three codes are retried. For example, SERVICE_UNAVAILABLE during the SKU
    		// query goes to handleRetry(false) and counts against skuQueryRetries.
    		if(failCode==BillingClient.BillingResponseCode.SERVICE_TIMEOUT 
    				|| failCode==BillingClient.BillingResponseCode.SERVICE_DISCONNECTED 
    				|| failCode==BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
    			handleRetry(false); // 说明错误码重试  
    		} else { // 其他错误码直接回调
    			onPayResult(failCode, orderId, originalJson, failMessage);
    		}
    	}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        KarmaLog.logMessage(logTag,"回到支付GooglePlayActivity onResume");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        KarmaLog.logMessage(logTag,"离开GooglePlayActivity onPause");
    }
        
    /**
     * Each call creates a new Timer whose task runs on the Timer's own thread; an interval of 3
     * gives a delay of 3000 ms. A reconnect goes through ensureBillingConnected; otherwise the
     * current step's execute runs directly, read when the task fires.
     */
    private void scheduleRetry(final boolean isReconnect) {
        int interval = KarmaSDK.getInstance().getGPRetryInterval();
        System.out.println("PaySdk "+logTag+"系统配置的间隔为"+interval);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("PaySdk "+logTag+"间隔时间已过，准备重试");
                if(isReconnect) {
                	ensureBillingConnected();
                }else {
                	currentStep.execute();
                }
            }
        }, interval*1000);
    }

    
    /**
     * The reconnect branch checks no limit here, because retryCurrentStep checks disconnectRetries
     * before calling it. The per-step branch checks and raises that step's counter, and
     * totalRetries rises for both kinds.
     */
    private void handleRetry(final boolean reconnect) {
    	if(reconnect) { //说明客户端断开
    		disconnectRetries++;
    		totalRetries++;
        	System.out.println("PaySdk "+logTag+"断线重连次数"+disconnectRetries);
        	scheduleRetry(reconnect); // 断开连接
    	} else {
    		int retryTimes = KarmaSDK.getInstance().getGPRetryTimes();
    		switch(currentStep.message) {
	    		case "sdk_pay_init":
	    			if(initRetries >=retryTimes) {
	        			System.out.println("PaySdk "+logTag+"超过初始化重连次数"+retryTimes);
	        			onPayResult(failCode, null, null, failMessage);
	        		} else {
	        			initRetries++;
	        			totalRetries++;
			    		System.out.println("PaySdk "+logTag+"初始化重连次数"+initRetries);
			    		scheduleRetry(reconnect); 
	        		}
	    			break;
	    		case "sdk_pay_consume_beforePay":
	    			if(consumeRetries >=retryTimes) {
	        			System.out.println("PaySdk "+logTag+"超过支付前购买查询重连次数"+retryTimes);
	        			onPayResult(failCode, null, null, failMessage);
	        		} else {
	        			consumeRetries++;
	        			totalRetries++;
			    		System.out.println("PaySdk "+logTag+"支付前购买查询重连次数"+consumeRetries);
			    		scheduleRetry(reconnect); 
	        		}
	    			break;
	    		case "sdk_pay_getTransid":
	    			if(transIdRetries >=retryTimes) {
	    				System.out.println("PaySdk "+logTag+"PaySdk "+logTag+"超过创建订单重连次数"+retryTimes);
	        			onPayResult(failCode, null, null, failMessage);
	        		} else {
	        			transIdRetries++;
	        			totalRetries++;
			    		System.out.println("PaySdk "+logTag+"创建订单重连次数"+transIdRetries);
			    		scheduleRetry(reconnect); 
	        		}
	    			break;
	    		case "sdk_pay_querySku":
	    			if(skuQueryRetries >=retryTimes) {
	    				System.out.println("PaySdk "+logTag+"超过本地商品查询重连次数"+retryTimes);
	        			onPayResult(failCode, null, null, failMessage);
	        		} else {
	        			skuQueryRetries++;
	        			totalRetries++;
			    		System.out.println("PaySdk "+logTag+"本地商品查询重连次数"+skuQueryRetries);
			    		scheduleRetry(reconnect); // 错误码重试
	        		}
	    			break;
	    		
    		}
    	}
    }
    
    /**
     * Ends the connection if it is ready, drops the client and the setup listener, and clears
     * paying, so later callbacks and retries see the flow as finished.
     */
    public void release() {
    	if(billingClient!=null) {
    		if(billingClient.isReady()) {
    			billingClient.endConnection();
    		}
    		billingClient = null;
    	} 
    	billingListener = null;
    	paying = false;
    	if(billingClient == null && billingListener == null && paying == false) {
        	KarmaLog.logMessage(logTag,"谷歌释放完毕");
        }
    }
    
    /**
     * False for a null result or any code other than OK.
     */
    public boolean isBillingResultOk(BillingResult billingResult) {
        // Checking void errors for billingResult
        if (billingResult == null) { 
            return false;
        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return false;
        } else {  //状态正常
            return true;
        }
    }
    
    /**
     * Nothing is called here, so the back key does not close the activity while a payment is in
     * progress.
     */
    @Override
	public void onBackPressed() {
		// 支付过程中屏蔽返回键
	}

}
