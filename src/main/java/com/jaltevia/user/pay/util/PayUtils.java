/*
 * Drives Google Play billing for the SDK: it fetches the product ids to price from the SDK's
 * server, asks the billing client for their local prices, and merges them into the price list kept
 * by KarmaSDK. At login it also sweeps the store for purchases that were never consumed or
 * acknowledged and reports them again to the order server and the analytics pay funnel.
 * Pre-registration rewards are reported separately and consumed only after the server accepts
 * them. All state is static and shared across worker threads and billing callbacks: one
 * BillingClient, a completion flag per job, and BaseCallback jobs kept in fields. Each job is
 * stored and handed to execRunnable, which runs it at once on a connected client or starts the
 * connection, and the setup callback then replays every job still open.
 */
package com.jaltevia.user.pay.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.JsonKeySorter;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.Digests;
import com.jaltevia.core.StringTables;
import com.jaltevia.user.login.BaseCallback;
import com.jaltevia.user.login.OrderReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Never instantiated for its state; every member is static, so the client, flags and stored jobs
 * below are shared by callers, the worker threads started here and the billing callbacks.
 */
public class PayUtils {
	/**
	 * Single client used by every query, consume and acknowledge call; built once in initGpService
	 * and set back to null only by dispose.
	 */
	private static BillingClient billingClient;
	/**
	 * True only after setup reports OK, false after a disconnect or a retryable setup error;
	 * execRunnable needs it together with isReady before running a job.
	 */
	private static boolean isConnect;
	/**
	 * Both price flags turn true when their query ends, when the server lists no products, or when
	 * setup fails for good; with both true, initInAppEnvironment returns at once.
	 */
	private static boolean isQueryInappFinish;
	private static boolean isQuerySubsFinish;
	/**
	 * True from onResume until the pre-registration sweep ends; while true, execRunnable keeps
	 * running jobs and a lost connection is opened again.
	 */
	private static boolean isQueryPreRegistIng;
	/**
	 * Product ids from the server, split by goodsType: one-time items here, subscriptions in
	 * subsList. They are never cleared, and each server reply is deduplicated before querying.
	 */
	private static ArrayList<String> skuList = new ArrayList<String>();
	private static ArrayList<String> subsList = new ArrayList<String>();
	/**
	 * Turns true when the login sweep ends, when it throws, or when setCheckUnconsumeDisable is
	 * called.
	 */
	private static boolean isCheckUnconsumeFinish;
	/**
	 * Jobs stay in these fields so the setup callback can run them again after a reconnect; the
	 * price-job fields are cleared when their query finishes.
	 */
	private static BaseCallback checkConsumeRunnable;
	private static BaseCallback queryInappRunnable;
	/**
	 * Keeps a replayed Inapp job from sending a second query while one is in flight; reset when
	 * the response arrives and in handleGooglePriceList. isQuerySubsRunnable does the same for
	 * subscriptions.
	 */
	private static boolean isQueryInappRunnable;
	private static BaseCallback querySubsRunnable;
	private static boolean isQuerySubsRunnable;
	private static BaseCallback queryPreRegistRunnable;
	/**
	 * Context from the latest initInAppEnvironment or initGpService call, used for reconnects and
	 * server requests.
	 */
	private static Context mContext;
	/**
	 * Converted price details: the Inapp response clears it and adds its results, the Subs
	 * response appends, and finishSubsQuery hands the whole list to handleGooglePriceList.
	 */
	private static List<SkuDetails> querylist = new ArrayList<SkuDetails>();

	private static String TAG = "PayUtils";
	/**
	 * Set from the start of a price lookup until handleGooglePriceList; the setup callback replays
	 * price jobs only while it is true.
	 */
	private static boolean isQuerying;

	/**
	 * Starts the price lookup at most once at a time: a call returns while a lookup is running or
	 * after both queries finished. The work runs on background threads, so the call returns at
	 * once.
	 */
	public static void initInAppEnvironment(Context context) {
		try {
			if (isQueryInappFinish && isQuerySubsFinish) {
				System.out.println("Zentora 已经查询完毕，不要重复查询");
				return;
			}
			if (isQuerying) {
				System.out.println("Zentora 正在查询本地货币，不要重复调用");
				return;
			}
			// Set before the request starts so a call arriving meanwhile is turned away by the
			// check above.
			isQuerying = true;

			PayUtils.mContext = context;
			queryKarmaServer();
		} catch (Exception exception) {
			KarmaLog.logException(exception.toString());
		}
	}

	/**
	 * Fetches the product list from the server on a new thread and sorts each id into skuList or
	 * subsList. A null reply, a code other than 200 or any exception starts the same request again
	 * on another thread, so it repeats until a 200 reply is handled.
	 */
	public static void queryKarmaServer() {
		new Thread() {
			public void run() {
				try {
					String url = GameHelp.getUserUrl()
							+ StringTables.interfaces[19];
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put(StringTables.strings[21],
							GameHelp.getLaunchId());
					hashMap.put(StringTables.strings[37], JniInterface.getInstance().getCId());
					hashMap.put(StringTables.strings[38], JniInterface.getInstance().getCSt());
					hashMap.put(StringTables.strings[31],
							GameHelp.getAppId(mContext));
					hashMap.put(StringTables.strings[45],
							GameHelp.getLaunchId());
					hashMap.put(StringTables.strings[18],
							GameHelp.getCountryName());
					hashMap.put(StringTables.strings[41],
							GameHelp.getCpId(mContext));
					hashMap.put(StringTables.strings[36],
							GameHelp.getChannelId(mContext));
					hashMap.put(StringTables.strings[293],
							StringTables.strings[76]);
					hashMap.put(StringTables.strings[102], GameUtils.getDefaultPref(mContext, StringTables.strings[12]));
					// The reply wraps the result: its code field decides success and its content
					// field holds the body as a JSON string, parsed again below.
					JSONObject jSONObject = ConnectionNet.getWithParams(url,
							hashMap, mContext);
					if (null == jSONObject) {
						queryKarmaServer();
						return;
					}
					int code = jSONObject.optInt(StringTables.strings[26]);
					String content = jSONObject
							.optString(StringTables.strings[27]);
					if (code == 200) {
						JSONObject body = new JSONObject(content);
						JSONArray goodsList = body
								.optJSONArray(StringTables.strings[157]);
						// An absent or empty goods list adds nothing and leads to the zero-count
						// case below.
						if (null == goodsList || goodsList.length() == 0) {
						} else {
							for (int j = 0; j < goodsList.length(); j++) {
								JSONObject goods = (JSONObject) goodsList
										.get(j);
								String skuId = goods.optString(
										StringTables.strings[294], "");
								String goodsType = goods.optString(
										"goodsType", "");
								if (TextUtils.isEmpty(skuId)) {
									continue;
								}
								// Only goodsType "1" counts as a subscription; any other value,
								// including a missing one read as "", goes to the one-time list.
								// Entries with an empty id were skipped just above.
								if (goodsType.equals("1")) {
									subsList.add(skuId);
								} else {
									skuList.add(skuId);
								}
							}
						}
						KarmaLog.logMessage(TAG, "skuList个数："
								+ skuList.size() + "," + "subsList个数："
								+ subsList.size());
						// With no products there is nothing to price, so both query flags are
						// closed and no billing job is built.
						if (skuList.size() + subsList.size() == 0) {
							isQueryInappFinish = true;
							isQuerySubsFinish = true;
						} else {
							// Needed because an exception part way through the loop restarts the
							// request, and the lists already hold the ids added before it.
							GameUtils.dedupeList(skuList);
							GameUtils.dedupeList(subsList);
							// Only the Inapp query starts here; its completion starts the Subs
							// query, so the two always run in that order.
							startInappQuery();
						}
					} else {
						queryKarmaServer();
					}
				} catch (Exception e) {
					queryKarmaServer();
					KarmaLog.logException(TAG + e.toString());
				}
			}
		}.start();
	}

	/**
	 * Builds the shared client once and opens its connection whenever it is not ready. Pending
	 * purchases are enabled at build time, and the purchase listener is empty, so purchase data
	 * reaches this class only through the queries below.
	 */
	public static void initGpService(Context context) {
		try {
			PayUtils.mContext = context;
			if (PayUtils.mContext != null) {
				if (billingClient == null) {
					billingClient = BillingClient.newBuilder(PayUtils.mContext)
							.enablePendingPurchases()
							.setListener(new PurchasesUpdatedListener() {
								@Override
								public void onPurchasesUpdated(
										BillingResult result,
										List<Purchase> purchases) {
								}
							}).build();
				}
				if (!billingClient.isReady()) {
					billingClient.startConnection(new BillingClientStateListener() {
								@Override
								public void onBillingSetupFinished(
										BillingResult billingResult) {
									int resultCode = billingResult
											.getResponseCode();
									if (resultCode == BillingClient.BillingResponseCode.OK) {
										isConnect = true;
										System.out
												.println("Zentora 谷歌PayUtils建立连接成功");

										// Each stored job is replayed only while its work is open;
										// the price jobs also need isQuerying and must not be in
										// flight, so a reconnect during a query does not send it
										// twice.
										if (!isQueryInappFinish
												&& isQuerying
												&& queryInappRunnable != null && !isQueryInappRunnable) {
											queryInappRunnable.execute();
										}
										if (!isQuerySubsFinish && isQuerying
												&& querySubsRunnable != null && !isQuerySubsRunnable) {
											querySubsRunnable.execute();
										}
										if (!isCheckUnconsumeFinish
												&& checkConsumeRunnable != null) {
											checkConsumeRunnable.execute();
										}
										if (isQueryPreRegistIng
												&& queryPreRegistRunnable != null) {
											queryPreRegistRunnable.execute();
										}
									} else {
										// Transient service errors mark the client disconnected
										// and start another attempt at once through this same
										// method.
										if (resultCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
												|| resultCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
												|| resultCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
											isConnect = false;
											System.out
													.println("Zentora 谷歌PayUtils尝试重新连接");
											initGpService(mContext);
										} else {
											System.out
													.println("Zentora 谷歌PayUtils连接失败:"
															+ resultCode
															+ ","
															+ billingResult
																	.getDebugMessage());
											// The billing library reports a connection already
											// under way with this debug message; matching it
											// exactly leaves every flag alone so the running
											// attempt can finish.
											if ("Client is already in the process of connecting to billing service."
													.equals(billingResult
															.getDebugMessage())) {
												System.out
														.println("Zentora 谷歌PayTils正在初始化，等待结果即可");
											} else {
												// Any other setup error closes all work: with these
												// flags set, execRunnable returns without acting and
												// later disconnects are not reopened.
												isQueryInappFinish = true;
												isQuerySubsFinish = true;
												isCheckUnconsumeFinish = true;
												isQueryPreRegistIng = false;
											}
										}
									}
								}

								@Override
								public void onBillingServiceDisconnected() {
									System.out
											.println("Zentora 谷歌PayUtils断开连接");
									isConnect = false;
									// Reconnects only while some job is still open; once price,
									// login and pre-registration work are all done, a disconnect
									// is left alone.
									if (!isCheckUnconsumeFinish
											|| !isQueryInappFinish
											|| !isQuerySubsFinish
											|| isQueryPreRegistIng) {
										initGpService(mContext);
									}
								}
							});
				}
			}
		} catch (Exception exception) {
			KarmaLog.logException(exception.toString());
		}
	}

	/**
	 * Gate for every billing job. Example: after both price queries and the login sweep finished,
	 * a call returns here unless isQueryPreRegistIng is true, which is how onResume's job still
	 * gets through. Otherwise the job runs now on a ready, connected client, or a connection is
	 * started and the setup callback replays it from its field, so callers store the job in its
	 * field first.
	 */
	private static void execRunnable(BaseCallback callback) {
		if (isQueryInappFinish && isQuerySubsFinish && isCheckUnconsumeFinish
				&& !isQueryPreRegistIng) {
			return;
		}
		if (null != billingClient && billingClient.isReady() && isConnect) {
			callback.execute();
		} else {
			System.out.println("Zentora 谷歌PayUtils重新连接");
			initGpService(PayUtils.mContext);
		}
	}

	/**
	 * Clears the stored job so a later reconnect cannot replay it, then chains straight into the
	 * Subs query.
	 */
	public static void finishInappQuery() {
		queryInappRunnable = null;
		isQueryInappFinish = true;
		startSubsQuery();
	}

	/**
	 * Builds the Inapp price job and passes it to execRunnable. The job returns early when the
	 * query finished or is in flight, so a replay from the setup callback does no harm; the query
	 * is sent from a new thread and answered asynchronously.
	 */
	public static synchronized void startInappQuery() {
		KarmaLog.logMessage(TAG,
				"开始连接查询Zentora-payutils-onBillingSetupFinished：" + skuList.size());
		queryInappRunnable = new BaseCallback() {
			@Override
			public void execute() {
				if (isQueryInappFinish) {
					System.out
							.println("Zentora Inapp已经查询完毕，不要重复查询");
					return;
				}
				if (isQueryInappRunnable) {
					System.out
							.println("Zentora 正在执行Inapp查询Runnable，不要重复执行");
					return;
				}
				isQueryInappRunnable = true;
				new Thread() {
					public void run() {
						try {
							SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
							params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
							if (null != billingClient) {
								billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
											@Override
											public void onSkuDetailsResponse(BillingResult billingResult,List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
												try {
													// Cleared first so every outcome, including a
													// retryable error below, lets a replayed job send
													// the query again.
													isQueryInappRunnable = false;
													if (billingResult != null) {
														int resultCode = billingResult.getResponseCode();
														if (resultCode == BillingClient.BillingResponseCode.OK) {
															// Cleared only here, before the Inapp results, so
															// entries from an earlier run do not reach the
															// merge; the Subs response appends to the same list.
															querylist.clear();
															for (com.android.billingclient.api.SkuDetails skuDetails : skuDetailsList) {
																if (null != skuDetails) {
																	KarmaLog.logMessage(TAG, "Zentora:获取本地成功orijson："+skuDetails.getOriginalJson());
																	// Each library result is rebuilt as the SDK's own
																	// SkuDetails from its original JSON; null entries
																	// are skipped.
																	SkuDetails tmpSkuDetails = 
																			new SkuDetails(StringTables.strings[269], skuDetails.getOriginalJson());
																	KarmaLog.logMessage(TAG, "Zentora:获取本地成功："+tmpSkuDetails.toString());
																	querylist.add(tmpSkuDetails);
																}
															}
															finishInappQuery();
														} else if (resultCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
																|| resultCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
																|| resultCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
															// A transient error leaves the query open and
															// reconnects; because isQueryInappFinish is still
															// false, the setup callback replays the stored job.
															initGpService(mContext);
														} else {
															// Any other error still ends the Inapp step so the
															// Subs query runs; the price list then holds only
															// what came back.
															finishInappQuery();
														}
													} else {
														initGpService(mContext);
													}
												} catch (Exception exception) {
													KarmaLog.logException(exception.toString());
												}
											}
										});
							}
						} catch (Exception exception) {
							KarmaLog.logException(TAG + exception.toString());
						}
					}
				}.start();
			}
		};
		execRunnable(queryInappRunnable);
	}

	/**
	 * Ends the Subs step. Prices reach the shared list only when at least one product came back
	 * from either query.
	 */
	public static void finishSubsQuery() {
		querySubsRunnable = null;
		isQuerySubsFinish = true;
		if (querylist.size() != 0) {
			handleGooglePriceList(querylist);
		}
	}

	/**
	 * Same pattern as startInappQuery, typed as SUBS, and its results are appended to querylist
	 * without clearing it, keeping the Inapp results gathered just before.
	 */
	public static synchronized void startSubsQuery() {
		KarmaLog.logMessage(TAG,
				"开始连接查询Zentora-payutils-onBillingSetupFinished：" + subsList.size());
		querySubsRunnable = new BaseCallback() {
			@Override
			public void execute() {
				if (isQuerySubsFinish) {
					System.out.println("Zentora Subs已经查询完毕，不要重复查询");
					return;
				}
				if (isQuerySubsRunnable) {
					System.out
							.println("Zentora 正在执行Subs查询Runnable，不要重复执行");
					return;
				}
				isQuerySubsRunnable = true;
				new Thread() {
					public void run() {
						try {
							SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
							params.setSkusList(subsList).setType(BillingClient.SkuType.SUBS);
							if (null != billingClient) {
								billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
											@Override
											public void onSkuDetailsResponse(BillingResult billingResult,List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
												try {
													isQuerySubsRunnable = false;
													if (billingResult != null) {
														int resultCode = billingResult.getResponseCode();
														if (resultCode == BillingClient.BillingResponseCode.OK) {
															for (com.android.billingclient.api.SkuDetails skuDetails : skuDetailsList) {
																if (null != skuDetails) {
																	KarmaLog.logMessage(TAG, "Zentora:获取本地成功orijson："+skuDetails.getOriginalJson());
																	SkuDetails tmpSkuDetails = 
																			new SkuDetails(StringTables.strings[269], skuDetails.getOriginalJson());
																	KarmaLog.logMessage(TAG, "Zentora:获取本地成功："+tmpSkuDetails.toString());
																	querylist.add(tmpSkuDetails);
																}
															}
															finishSubsQuery();
														} else if (resultCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
																|| resultCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
																|| resultCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
															// As in the Inapp job, a transient error reconnects
															// and the replayed job queries again; any other
															// error finishes the step.
															initGpService(mContext);
														} else {
															finishSubsQuery();
														}
													} else {
														initGpService(mContext);
													}
												} catch (Exception exception) {
													KarmaLog.logException(exception.toString());
												}
											}
										});
							}
						} catch (Exception exception) {
							KarmaLog.logException(TAG + exception.toString());
						}
					}
				}.start();
			}
		};
		execRunnable(querySubsRunnable);
	}

	/**
	 * Merges fresh prices into KarmaSDK's list by product id and closes the price lookup. Example:
	 * with A and B stored and a new list of B and C, the old B is removed, the new B and C are
	 * appended, giving A, B, C. Synchronized on the class, so it never overlaps the synchronized
	 * start methods.
	 */
	public synchronized static void handleGooglePriceList(List<SkuDetails> list) {
		try {
			isQuerying = false;
			isQueryInappRunnable = false;
			isQuerySubsRunnable = false;
			if (KarmaSDK.getInstance().getGooglePriceList().size() == 0) {
				for (SkuDetails d : list) {
					KarmaSDK.getInstance().getGooglePriceList().add(d);
				}
			} else {
				// A linear search per new entry; the break right after remove keeps the for-each
				// loop from going on over the list it just changed.
				for (SkuDetails gp : list) {
					List<SkuDetails> googlePriceList = KarmaSDK.getInstance().getGooglePriceList();
					boolean isContain = false;
					for (SkuDetails s : googlePriceList) {
						String pid = gp.getSku();
						if (null != s && pid.equals(s.getSku())) {
							googlePriceList.remove(s);
							googlePriceList.add(gp);
							isContain = true;
							break;
						}
					}
					if (!isContain) {
						googlePriceList.add(gp);
					}
				}
			}
			isQueryInappFinish = true;
			isQuerySubsFinish = true;
			System.out.println("Zentora 本地商品信息查询完毕");
		} catch (Exception exception) {
			KarmaLog.logException("handleGooglePriceListException:"
					+ exception.toString());
		}
	}

	/**
	 * Sweeps purchases the store still holds after login. One-time items that are not
	 * pre-registration rewards are consumed, every one-time item found is reported again, and
	 * unacknowledged subscriptions are acknowledged and reported unless the local order shows a
	 * finished upload. The job is built once and kept so a reconnect can replay it.
	 */
	public static void checkUnConsumeItems(final Context context) {
		if (checkConsumeRunnable == null) {
			checkConsumeRunnable = new BaseCallback() {
				@Override
				public void execute() {
					new Thread() {
						public void run() {
							try {
								// queryPurchases answers synchronously, which is why the sweep has
								// its own thread; if the client is not ready the thread ends
								// without setting the finish flag, leaving the job for the next
								// replay.
								if (null != billingClient && billingClient.isReady()) {
									KarmaLog.logMessage(TAG,"开始排查登录未消耗，预注册奖励列表："+GameHelp.getPreRegistGoodList().toString());
									Purchase.PurchasesResult purchasesResultinapp = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
									if (purchasesResultinapp != null) {
										List<Purchase> purchaseListinapp = purchasesResultinapp.getPurchasesList();
										boolean isHasUnConsume = false;
										if (null != purchaseListinapp) {
											System.out.println("Zentora 登录后查询未消耗购买记录"
															+ purchaseListinapp.size());
											List<Purchase> unConsume = new ArrayList<Purchase>();
											for (Purchase p : purchaseListinapp) {
												if (null != p) {
													String productId = p.getSku();
													// Rewards are not consumed here: uploadKarmaServer
													// routes them to uploadPreRegistEvent, which
													// consumes only after the server confirms.
													if (GameHelp.getPreRegistGoodList().contains(productId)) {
													} else {
														consume(p);
													}
													// Every non-null purchase is reported, consumed or
													// not; consumeAsync answers later, so reporting does
													// not wait for it.
													unConsume.add(p);
													isHasUnConsume = true;
												}
											}
											if (isHasUnConsume) {
												for (int i = 0; i < unConsume.size(); i++) {
													Purchase err = unConsume.get(i);
													uploadNoInfoOrderToBigData(err);// 上传大数据
													uploadKarmaServer(err);
												}
											}
										}
										// Local one-time orders are deleted only when the store
										// listed no one-time purchase at all.
										if (!isHasUnConsume) {
											Context c = KarmaSDK.getInstance().getContext();
											if (c != null) {
												System.out.println("Zentora 清空应用内支付所有订单");
												KarmaSDK.getInstance()
														.getDatabase(c)
														.deleteOrdersByPayType(BillingClient.SkuType.INAPP);
											}
										}
									}

									// Subscriptions are checked only where the device reports the
									// feature as supported; the one-time sweep above runs either
									// way.
									BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
									if (null != billingResult&& billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
										System.out.println("Zentora 该设备支持订阅功能");
										Purchase.PurchasesResult purchasesResultsubs = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
										if (purchasesResultsubs != null) {
											List<Purchase> purchaseListsubs = purchasesResultsubs.getPurchasesList();
											if (null != purchaseListsubs) {
												System.out.println("Zentora 登录后查询未确认购买记录"+ purchaseListsubs.size());
												List<Purchase> unAcknowledged = new ArrayList<Purchase>();
												boolean isHasUnAcknowledged = false;
												for (Purchase purchase : purchaseListsubs) {
													if (null != purchase) {
														// The acknowledgement goes out before the upload
														// check, so even an already reported subscription
														// gets acknowledged.
														if (!purchase
																.isAcknowledged()) {
															acknowledge(purchase);
														}
														AccountIdentifiers accountIdentifiers = purchase
																.getAccountIdentifiers();
														if (null == accountIdentifiers) {
															return;
														}
														// The order (cpOrderId#sdkId) went into the
														// profile id, encrypted, at launchBillingFlow.
														String obfuscatedProfileId = accountIdentifiers
																.getObfuscatedProfileId();
														if (null == obfuscatedProfileId) {
															return;
														}
														KarmaLog.logMessage(
																TAG,
																"谷歌返回Game信息："
																		+ obfuscatedProfileId);
														// Only the first '#' becomes the separator. Example:
														// a decrypted value A#B, with the separator text
														// appearing nowhere else, gives parts A and B, and B
														// is the key for the local order table; a value with
														// no '#' gives one part and the purchase is neither
														// looked up nor reported.
														String[] accountParts = GameUtils.simpleDecrypt(obfuscatedProfileId)
																.replaceFirst(
																		"#",
																		StringTables.strings[72])
																.split(StringTables.strings[72]);
														if (accountParts.length == 2) {
															String orderId = accountParts[1];
															Context c = KarmaSDK
																	.getInstance()
																	.getContext();
															if (null != c) {
																UserOrder userOrder = KarmaSDK
																		.getInstance()
																		.getDatabase(c)
																		.queryOrder(orderId);
																// An order whose upload result is "1" is skipped;
																// orders with another result, or with no local row,
																// are collected and reported.
																if (userOrder != null
																		&& userOrder
																				.getUploadResult()
																				.equals("1")) {
																	System.out
																			.println("Zentora 登录后查询未确认购买记录，已上报成功不需处理");
																	continue;
																}
																unAcknowledged.add(purchase);
																isHasUnAcknowledged = true;
															}
														}
													}
												}
												if (isHasUnAcknowledged) {
													for (int i = 0; i < unAcknowledged
															.size(); i++) {
														Purchase err = unAcknowledged
																.get(i);
														uploadNoInfoOrderToBigData(err);// 上传大数据
														uploadKarmaServer(err);
													}
												}
											}
										}
									}
									// Reached only after both sweeps ran on a ready client; the
									// catch below also closes the job, so a failing sweep is not
									// replayed.
									isCheckUnconsumeFinish = true;
								}
							} catch (Exception exception) {
								isCheckUnconsumeFinish = true;
								KarmaLog.logException(exception.toString());
							}
						}
					}.start();
				}
			};
		}
		execRunnable(checkConsumeRunnable);
	}

	/**
	 * Acknowledges by purchase token with the shared client and only logs the response code;
	 * nothing is retried and no flag changes.
	 */
	public static void acknowledge(Purchase purchases) {
		try {
			if (null != billingClient) {
				AcknowledgePurchaseParams mAcknowledgePurchaseParams = 
						AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchases.getPurchaseToken()).build();
				billingClient.acknowledgePurchase(mAcknowledgePurchaseParams,new AcknowledgePurchaseResponseListener() {
									public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
										if (billingResult != null) {
											System.out.println(TAG+ "Zentora 启动检查确认结果:"+ billingResult.getResponseCode());
										}
									}
								});
			}
		} catch (Exception exception) {
			KarmaLog.logException(exception.toString());
		}
	}

	/**
	 * Consumes by purchase token; the result is only logged, so a failed consume leaves the item
	 * in the store for the next sweep to find.
	 */
	public static void consume(Purchase purchases) {
		try {
			if (null != billingClient) {
				ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchases.getPurchaseToken()).build();
				billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
											@Override
											public void onConsumeResponse(
													BillingResult billingResult,
													String purchaseToken) {
												if (billingResult != null) {
													System.out
															.println(TAG
																	+ "Zentora 启动检查消费结果:"
																	+ billingResult
																			.getResponseCode());
												}
											}
										});
			}
		} catch (Exception exception) {
			KarmaLog.logException(exception.toString());
		}
	}

	/**
	 * Marks the login sweep done without running it, so execRunnable and the setup callback both
	 * skip checkConsumeRunnable.
	 */
	public static void setCheckUnconsumeDisable() {
		System.out.println("Zentora 禁用登录后查询未消耗");
		isCheckUnconsumeFinish = true;
	}

	public static void queryItemsInfo() {
	}

	/**
	 * Ends the connection only when it is ready but always drops the reference, so the next
	 * initGpService builds a new client; stored jobs and flags stay as they are.
	 */
	public static void dispose() {
		if (billingClient != null) {
			if (billingClient.isReady()) {
				billingClient.endConnection();
			}
			billingClient = null;
			System.out.println("Zentora PayUtils 谷歌服务释放完毕");
		}
	}

	/**
	 * Answers whether Google Play billing can be used: a client of its own connects, the setup
	 * result decides, and the client is ended once it has answered.
	 */
	public static void checkPayService(Context context, final CheckPayCB cb) {
		final BillingClient client = BillingClient.newBuilder(context)
				.enablePendingPurchases()
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
					}
				}).build();
		client.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Ended before the callback runs, so the answer never leaves this separate client
				// connected; the shared client is not touched.
				client.endConnection();
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					cb.onSuccess();
				} else {
					cb.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// A disconnect reported by the library is passed on as a failure with its
				// disconnected code and a fixed message.
				cb.onFailed(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "onBillingServiceDisconnected");
			}
		});
	}

	/**
	 * Starts the pre-registration sweep only after a successful login check, with a non-empty
	 * reward list, once the price queries and login sweep are done and no sweep is running.
	 */
	public static void onResume(){
		if (KarmaSDK.getInstance().isCheckLoginSuc()&& GameHelp.getPreRegistGoodList().size() != 0) {
			if (null != billingClient && isQueryInappFinish && isQuerySubsFinish
					&& isCheckUnconsumeFinish && !isQueryPreRegistIng) {
				System.out.println("Zentora PayUtils onResume预注册检测:开始服务");
				// Set before the job is built so execRunnable's gate lets it through even though
				// every other flag is closed.
				isQueryPreRegistIng = true;
				startQueryPreRegist();
			} else {
				System.out.println("Zentora PayUtils onResume预注册检测:谷歌服务未初始化");
			}
		}
	}

	/**
	 * Builds the pre-registration job and passes it to execRunnable. Its thread lists one-time
	 * purchases and sends each whose product is in the reward list to uploadPreRegistEvent; other
	 * items are left alone.
	 */
	public static void startQueryPreRegist() {
		queryPreRegistRunnable = new BaseCallback() {
			@Override
			public void execute() {
				new Thread() {
					public void run() {
						try {
							// If the client is not ready the flag stays set, so the setup callback
							// replays this job after the reconnect.
							if (null != billingClient && billingClient.isReady()) {
								KarmaLog.logMessage(TAG,  "开始查询预注册奖励列表："+ GameHelp.getPreRegistGoodList().toString());
								Purchase.PurchasesResult purchasesResultinapp = 
										billingClient.queryPurchases(BillingClient.SkuType.INAPP);
								if (purchasesResultinapp != null) {
									List<Purchase> purchaseListinapp = purchasesResultinapp.getPurchasesList();
									boolean isHasUnConsume = false;
									if (null != purchaseListinapp) {
										System.out.println("Zentora 登录后查询未消耗购买记录"+ purchaseListinapp.size());
										List<Purchase> unConsume = new ArrayList<Purchase>();
										for (Purchase p : purchaseListinapp) {
											if (null != p) {
												unConsume.add(p);
												isHasUnConsume = true;
											}
										}
										if (isHasUnConsume) {
											for (int i = 0; i < unConsume.size(); i++) {
												Purchase err = unConsume.get(i);
												String productId = err.getSku();
												if (GameHelp.getPreRegistGoodList().contains(productId)) {
													uploadPreRegistEvent(err);
												}
											}
										}
									}
									// With no one-time purchase in the store, local one-time
									// orders are removed, as in the login sweep.
									if (!isHasUnConsume) {
										Context c = KarmaSDK.getInstance().getContext();
										if (c != null) {
											System.out.println("Zentora 清空应用内支付所有订单");
											KarmaSDK.getInstance().getDatabase(c).deleteOrdersByPayType(BillingClient.SkuType.INAPP);
										}
									}
								}
								// Cleared on success and in the catch, so a later onResume can
								// start the sweep again.
								isQueryPreRegistIng = false;
							}
						} catch (Exception exception) {
							isQueryPreRegistIng = false;
							KarmaLog.logException(exception.toString());
						}
					}
				}.start();
			}
		};
		execRunnable(queryPreRegistRunnable);
	}

	/**
	 * Reports a recovered purchase to the analytics pay funnel as a success. Order details come
	 * from the developer payload when present, else the local row named in the profile id, else
	 * the order saved under the product id in the KarmaGPV3Pay preference file.
	 */
	public static void uploadNoInfoOrderToBigData(Purchase purchases) {
		try{
			Context context = KarmaSDK.getInstance().getContext();
			if (null != context && null != purchases) {
				String payId = "";
				String productSn = "";
				String orderPre = "";
				String productId = purchases.getSku();
				// Rewards have their own report in uploadPreRegistEvent and produce no funnel
				// event.
				if (GameHelp.getPreRegistGoodList().contains(productId)) {
					return;
				}
				String purchaseStr = purchases.getOriginalJson();
				JSONObject jsonObject = new JSONObject(purchaseStr);
				String purchaseState = jsonObject.optString("purchaseState", "");
				// Only a raw purchaseState of "0" goes on; any other state returns without an
				// event.
				if (!"0".equals(purchaseState)) {
					return;
				}
				String developerPayloadStr = purchases.getDeveloperPayload();
				// An empty payload means the order data travels in the account identifiers
				// instead; null and "" both take this path.
				if (null == developerPayloadStr|| TextUtils.isEmpty(developerPayloadStr)) {
					KarmaLog.logMessage(TAG, "uploadNoInfoOrderToBigData当前订单为v3版本订单");
					AccountIdentifiers accountIdentifiers = purchases.getAccountIdentifiers();
					if (null == accountIdentifiers) {
						return;
					}
					String obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();
					if (null == obfuscatedAccountId) {
						return;
					}
					// The decrypted account id is used only to build a fallback transaction id
					// below.
					String encodeAccStr = GameUtils.simpleDecrypt(obfuscatedAccountId);
					String obfuscatedProfileId = accountIdentifiers
							.getObfuscatedProfileId();
					if (null != obfuscatedProfileId) {
						String encodeOuididStr = GameUtils.simpleDecrypt(obfuscatedProfileId);
						KarmaLog.logMessage(TAG,"uploadNoInfoOrderToBigData谷歌返回Acc信息处理后：" + encodeAccStr);
						KarmaLog.logMessage(TAG,"uploadNoInfoOrderToBigData谷歌返回Game信息处理后：" + encodeOuididStr);
						String[] profileParts = encodeOuididStr
								.replaceFirst("#", StringTables.strings[72])
								.split(StringTables.strings[72]);
						if (profileParts.length == 2) {
							String orderId = profileParts[1];
							// The row found with that key supplies the pay id, product serial
							// number and transaction id for the event.
							UserOrder userOrder = KarmaSDK
									.getInstance()
									.getDatabase(
											KarmaSDK.getInstance().getContext())
									.queryOrder(orderId);
							String transId = userOrder.getTransId();
							// Orders without a platform transaction id get one from the purchase
							// time in UTC as yyyyMMddHHmmss followed by the decrypted account id,
							// that is 14 digits then the id.
							if (userOrder.isNoPlatformOrder()) {
								transId = GameHelp.formatTimestampUtc(
										"yyyyMMddHHmmss",
										purchases.getPurchaseTime())+ encodeAccStr;
							}
							productSn = userOrder.getProductSn();
							payId = userOrder.getPayId();
							orderPre = purchases.getOrderId();
							PayEventBean payEventBean = new PayEventBean(payId);
							payEventBean.setPayStatus("Success");
							payEventBean.setFailCode("");
							payEventBean.setFailReason("");
							payEventBean.setPlatformTransid(transId);
							payEventBean.setThirdTransid(orderPre);
							payEventBean.setStep("sdk_pay_launchUI");
							payEventBean.setProductSn(productSn);
							payEventBean.setIap(purchases.getSku());
							payEventBean.setRetryTimes("0");
							payEventBean.setTransTime(String.valueOf(purchases.getPurchaseTime()));
							GameUtils.reportPayEvent(
									context,
									"sdk_pay_handleCallback",
									"330004",
									"SdkPayFunnel",
									new Gson().toJson(payEventBean));
						} else {
							// Without a usable order key the saved preference entry is read
							// instead; an empty entry sends no event.
							String userOrderStr = GameUtils.getPrefFromFile(
									context, "KarmaGPV3Pay", purchases.getSku());
							System.out
									.println("Zentora uploadNoInfoOrderToBigData，官方正式："
											+ userOrderStr);
							if (!TextUtils.isEmpty(userOrderStr)) {
								UserOrder userOrder = new Gson().fromJson(
										userOrderStr, UserOrder.class);
								String transId = userOrder.getTransId();
								if (userOrder.isNoPlatformOrder()) {
									transId = GameHelp
											.formatTimestampUtc(
													"yyyyMMddHHmmss",
													purchases
															.getPurchaseTime())
											+ encodeAccStr;
									userOrder.setTransId(transId);
								}
								productSn = userOrder.getProductSn();
								payId = userOrder.getPayId();
								orderPre = purchases.getOrderId();
								PayEventBean payEventBean = new PayEventBean(payId);
								payEventBean.setPayStatus("Success");
								payEventBean.setFailCode("");
								payEventBean.setFailReason("");
								payEventBean.setPlatformTransid(transId);
								payEventBean.setThirdTransid(orderPre);
								payEventBean.setStep("sdk_pay_launchUI");
								payEventBean.setProductSn(productSn);
								payEventBean.setIap(purchases.getSku());
								payEventBean.setRetryTimes("0");
								payEventBean.setTransTime(String.valueOf(purchases.getPurchaseTime()));
								GameUtils.reportPayEvent(
										context,
										"sdk_pay_handleCallback",
										"330004",
										"SdkPayFunnel",
										new Gson().toJson(payEventBean));
							}
						}
					} else {
						// Same preference fallback, for purchases that carry an account id but no
						// profile id.
						String userOrderStr = GameUtils.getPrefFromFile(
								context, "KarmaGPV3Pay", purchases.getSku());
						System.out
								.println("Zentora uploadNoInfoOrderToBigData，官方正式："
										+ userOrderStr);
						if (!TextUtils.isEmpty(userOrderStr)) {
							UserOrder userOrder = new Gson().fromJson(
									userOrderStr, UserOrder.class);
							String transId = userOrder.getTransId();
							if (userOrder.isNoPlatformOrder()) {
								transId = GameHelp
										.formatTimestampUtc(
												"yyyyMMddHHmmss",
												purchases
														.getPurchaseTime())
										+ encodeAccStr;
								userOrder.setTransId(transId);
							}
							productSn = userOrder.getProductSn();
							payId = userOrder.getPayId();
							orderPre = purchases.getOrderId();
							PayEventBean payEventBean = new PayEventBean(payId);
							payEventBean.setPayStatus("Success");
							payEventBean.setFailCode("");
							payEventBean.setFailReason("");
							payEventBean.setPlatformTransid(transId);
							payEventBean.setThirdTransid(orderPre);
							payEventBean.setStep("sdk_pay_launchUI");
							payEventBean.setProductSn(productSn);
							payEventBean.setIap(purchases.getSku());
							payEventBean.setRetryTimes("0");
							payEventBean.setTransTime(String.valueOf(purchases.getPurchaseTime()));
							GameUtils.reportPayEvent(
									context,
									"sdk_pay_handleCallback",
									"330004",
									"SdkPayFunnel",
									new Gson().toJson(payEventBean));
						}
					}
				} else {
					// The payload JSON carries the order itself: userId, transId, payId and a
					// nested cpPayload string.
					KarmaLog.logMessage(TAG, "当前订单为v2版本订单");
					JSONObject devOrder = new JSONObject(developerPayloadStr);
					String userId = devOrder.optString("userId");
					String transId = devOrder.optString("transId");
					// A missing transaction id is built from the purchase time followed by userId,
					// in the same format as for account-id orders.
					if (TextUtils.isEmpty(transId)) {
						long dates = purchases.getPurchaseTime();
						transId = GameHelp
								.formatTimestampUtc("yyyyMMddHHmmss", dates)+ userId;
					}
					String cpPayload = devOrder.optString("cpPayload");
					payId = devOrder.optString("payId");
					// cpPayload is itself JSON text and is parsed again; an empty or invalid value
					// throws, and the catch ends without an event.
					JSONObject cpPayloadObj = new JSONObject(cpPayload);
					productSn = cpPayloadObj.optString("productSn");

					PayEventBean payEventBean = new PayEventBean(payId);
					orderPre = purchases.getOrderId();
					payEventBean.setPayStatus("Success");
					payEventBean.setFailCode("");
					payEventBean.setFailReason("");
					payEventBean.setPlatformTransid(transId);
					payEventBean.setThirdTransid(orderPre);
					payEventBean.setStep("sdk_pay_launchUI");
					payEventBean.setProductSn(productSn);
					payEventBean.setIap(purchases.getSku());
					payEventBean.setRetryTimes("0");
					payEventBean.setTransTime(String.valueOf(purchases.getPurchaseTime()));
					GameUtils.reportPayEvent(context, "sdk_pay_handleCallback",
							"330004", "SdkPayFunnel", new Gson().toJson(payEventBean));
				}
			}
		} catch (Exception exception) {
			KarmaLog.logException(exception.toString());
		}
	}

	/**
	 * Reports a recovered purchase to the order server through OrderReporter, passing the store
	 * order id and raw purchase JSON. Rewards go to uploadPreRegistEvent instead; other purchases
	 * need the metadata value below and state "0", then find their order as
	 * uploadNoInfoOrderToBigData does.
	 */
	public static void uploadKarmaServer(Purchase purchases) {
		try {
			Context context = KarmaSDK.getInstance().getContext();
			if (null != context && null != purchases) {
				String productId = purchases.getSku();
				if (GameHelp.getPreRegistGoodList().contains(productId)) {
					uploadPreRegistEvent(purchases);
					return;
				}
				// Without this manifest metadata value nothing is reported; in the payload path it
				// is set on the rebuilt order through setRSA_PRIVATE.
				Object key = GameUtils.getMetaDataValue(context, StringTables.strings[130]);
				if (key != null) {
					String purchaseStr = purchases.getOriginalJson();
					JSONObject jsonObject = new JSONObject(purchaseStr);
					String purchaseState = jsonObject.optString("purchaseState","");
					if (!"0".equals(purchaseState)) {
						return;
					}
					String orderId = purchases.getOrderId();
					String developerPayloadStr = purchases.getDeveloperPayload();
					if (null == developerPayloadStr|| TextUtils.isEmpty(developerPayloadStr)) {
						KarmaLog.logMessage(TAG, "当前订单为v3版本订单");
						KarmaLog.logMessage(TAG, "谷歌支付原信息："+ purchases.getOriginalJson());
						AccountIdentifiers accountIdentifiers = purchases.getAccountIdentifiers();
						if (null == accountIdentifiers) {
							return;
						}
						String obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();
						if (null == obfuscatedAccountId) {
							return;
						}
						String encodeAccStr = GameUtils.simpleDecrypt(obfuscatedAccountId);
						KarmaLog.logMessage(TAG, "谷歌返回AccInfo信息："+ obfuscatedAccountId+ ",长度："+ obfuscatedAccountId.length());
						String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
						if (null != obfuscatedProfileId) {
							KarmaLog.logMessage(TAG, "谷歌返回GameInfo信息："+ obfuscatedProfileId+ ",长度："+ obfuscatedProfileId.length());
							String encodeOuididStr = GameUtils.simpleDecrypt(obfuscatedProfileId);
							KarmaLog.logMessage(TAG, "谷歌返回Acc信息处理后："+ encodeAccStr);
							KarmaLog.logMessage(TAG, "谷歌返回Game信息处理后："+ encodeOuididStr);
							String[] profileParts = encodeOuididStr
									.replaceFirst("#", StringTables.strings[72]).split(StringTables.strings[72]);
							// Two parts mean the first '#' split out an order key that selects the
							// local row; otherwise the preference fallback is tried.
							if (profileParts.length == 2) {
								String orderIdPre = profileParts[1];
								UserOrder userOrder = KarmaSDK
										.getInstance()
										.getDatabase(KarmaSDK.getInstance().getContext())
										.queryOrder(orderIdPre);
								String transId = userOrder.getTransId();
								if (userOrder.isNoPlatformOrder()) {
									transId = GameHelp.formatTimestampUtc("yyyyMMddHHmmss",
													purchases.getPurchaseTime())+ encodeAccStr;
									// Here the built id is also written back to the order object,
									// so OrderReporter receives it.
									userOrder.setTransId(transId);
								}
								System.out.println("Zentora 未消耗订单二次上报" + purchases.getOrderId());
								OrderReporter.reportOrder(userOrder, orderId, purchaseStr, userOrder.getGameVersion(), userOrder.getCastleLevel(),
										userOrder.getRoleId(), userOrder.getRoleLevel());
							} else {
								String userOrderStr = GameUtils.getPrefFromFile(
										context, "KarmaGPV3Pay",
										purchases.getSku());
								System.out
										.println("Zentora 未消耗订单二次上报，官方正式："
												+ userOrderStr);
								if (!TextUtils.isEmpty(userOrderStr)) {
									UserOrder userOrder = new Gson().fromJson(
											userOrderStr, UserOrder.class);
									String transId = userOrder.getTransId();
									if (userOrder.isNoPlatformOrder()) {
										transId = GameHelp
												.formatTimestampUtc(
														"yyyyMMddHHmmss",
														purchases
																.getPurchaseTime())
												+ encodeAccStr;
										userOrder.setTransId(transId);
									}
									System.out
											.println("Zentora 未消耗订单二次上报"
													+ purchases.getOrderId());
									OrderReporter.reportOrder(userOrder, orderId, purchaseStr,
											userOrder.getGameVersion(), userOrder.getCastleLevel(),
											userOrder.getRoleId(), userOrder.getRoleLevel());
								}
							}
						} else {
							String userOrderStr = GameUtils.getPrefFromFile(
									context, "KarmaGPV3Pay",
									purchases.getSku());
							System.out
									.println("Zentora 未消耗订单二次上报，官方正式："
											+ userOrderStr);
							if (!TextUtils.isEmpty(userOrderStr)) {
								UserOrder userOrder = new Gson().fromJson(
										userOrderStr, UserOrder.class);
								String transId = userOrder.getTransId();
								if (userOrder.isNoPlatformOrder()) {
									transId = GameHelp
											.formatTimestampUtc(
													"yyyyMMddHHmmss",
													purchases
															.getPurchaseTime())
											+ encodeAccStr;
									userOrder.setTransId(transId);
								}
								System.out
										.println("Zentora 未消耗订单二次上报"
												+ purchases.getOrderId());
								OrderReporter.reportOrder(userOrder, orderId, purchaseStr,
										userOrder.getGameVersion(), userOrder.getCastleLevel(),
										userOrder.getRoleId(), userOrder.getRoleLevel());
							}
						}
					} else {
						KarmaLog.logMessage(TAG, "当前订单为v2版本订单");
						JSONObject devOrder = new JSONObject(developerPayloadStr);
						String userId = devOrder.optString("userId");
						// Defaults to "" so a missing field takes the fallback from purchase time
						// plus userId.
						String transId = devOrder.optString("transId", "");
						if (TextUtils.isEmpty(transId)) {
							long date = purchases.getPurchaseTime();
							transId = GameHelp
									.formatTimestampUtc("yyyyMMddHHmmss", date) + userId;
						}
						String goodsName = devOrder.optString("goodsName");
						String cpPayload = devOrder.optString("cpPayload");
						double amount = devOrder.optDouble("amount");
						String currency = devOrder.optString("currency");
						String notice = devOrder.optString("notice");
						String servId = devOrder.optString("servId");
						String payType = devOrder.optString("payType");
						// The order is rebuilt entirely from payload fields, except the product
						// id, which comes from the purchase; game version and role fields go to
						// reportOrder as separate arguments.
						UserOrder uo = new UserOrder();
						{
							uo.setUserId(userId);
							uo.setTransId(transId);
							uo.setGoodsName(goodsName);
							uo.setMarkMsg(cpPayload);
							uo.setAmount(amount);
							uo.setCurrency(currency);
							uo.setNoticeUrl(notice);
							uo.setServerId(servId);
							uo.setProductId(purchases.getSku());
							uo.setRSA_PRIVATE(String.valueOf(key));
							uo.setPayType(payType);
						}
						String gameVer = devOrder.optString("gameVer");
						String roleId = devOrder.optString("roleId");
						String roleLevel = devOrder.optString("roleLevel");
						String castleLevel = devOrder.optString("castleLevel");
						System.out.println("Zentora 未消耗订单二次上报"+ purchases.getOrderId());
						OrderReporter.reportOrder(uo, orderId, purchaseStr,
								gameVer, castleLevel, roleId, roleLevel);
					}
				}
			}
		} catch (Exception exception) {
			KarmaLog.logException("uploadKarmaServer：" + exception.toString());
		}
	}

	/**
	 * Reports a pre-registration reward: logs an analytics event, then on a new thread posts a
	 * signed copy of the purchase JSON with app, user, role, server and time fields added. The
	 * outcome goes to syncPreRegistResult, which consumes the item on success. Nothing happens
	 * unless login succeeded and the reward list is non-empty.
	 */
	public static void uploadPreRegistEvent(final Purchase purchases) {
		final Context context = KarmaSDK.getInstance().getContext();
		if (null != context && null != purchases&& KarmaSDK.getInstance().isCheckLoginSuc()&& GameHelp.getPreRegistGoodList().size() != 0) {
			KarmaLog.logMessage(TAG,"发现了预注册奖励："+ purchases.getOriginalJson());
			final String iap = purchases.getSku();
			final String purchaseToken = purchases.getPurchaseToken();
			final JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("iap", iap);
			jsonObject.addProperty("payToken", purchaseToken);
			GameUtils.reportEvent(context, "sdk_preregist_awards_send", null,
					"SDKPreRegistAwards", jsonObject.toString());

			new Thread() {
				public void run() {
					try {
						Gson gson = new Gson();
						Long timestampLong = GameHelp.getCurrentTimeMillisLong();
						JsonObject jo = new Gson().fromJson(purchases.getOriginalJson(), JsonObject.class);
						jo.addProperty("appId", GameHelp.getAppId(null));
						jo.addProperty("cpId", GameHelp.getCpId(null));
						jo.addProperty("channelId", GameHelp.getChannelId(null));
						jo.addProperty("userId", KarmaSDK.mDataBean.getUserId());
						jo.addProperty("deviceId", GameHelp.getLaunchId());
						jo.addProperty("roleId",KarmaSDK.mDataBean.getRoleId());
						jo.addProperty("serverId", KarmaSDK.mDataBean.getZoneId());
						jo.addProperty("timestamp", timestampLong);
						// The merged object is reparsed and passed through
						// JsonKeySorter.sortJsonKeys, and the loop below reads entries in the
						// resulting order.
						JsonElement jsonElement = new JsonParser().parse(jo.toString());
						JsonKeySorter.sortJsonKeys(jsonElement);
						Set<Map.Entry<String, JsonElement>> entrys = jsonElement
								.getAsJsonObject().entrySet();
						String strUn = "";
						// The source is each key followed by its value with no separators;
						// getAsString handles only primitives and single-element arrays, so any
						// other value throws and the catch ends the report.
						for (Map.Entry<String, JsonElement> entry : entrys) {
							strUn += entry.getKey();
							strUn += entry.getValue().getAsString();
						}
						strUn += GameHelp.getFbFriendKey();
						// the sign source ends with the signing key, so only its length is logged
						KarmaLog.logMessage(TAG, "原串长度:" + strUn.length());
						// sign is added after hashing, so it is not part of its own source; the
						// object is then reparsed and sorted again before posting.
						jo.addProperty("sign", Digests.digestHex(strUn));
						jsonElement = new JsonParser().parse(jo.toString());
						JsonKeySorter.sortJsonKeys(jsonElement);

						JSONObject res = ConnectionNet.postJson(GameHelp.getUserUrl()
										+ "sdk/android/v1/registry/report.json",
										jsonElement.getAsJsonObject().toString(), context);
						// A null response ends here with no result event and no consume, so the
						// reward stays in the store for the next sweep.
						if (res != null) {
							int code = res.optInt(StringTables.strings[26], 0);
							String msg = res.optString(StringTables.strings[27], "");
							KarmaLog.logMessage(TAG, "预注册发送结果：" + msg);
							if (code == 200) {
								JSONObject data = new JSONObject(msg);
								int status = data.optInt(StringTables.strings[74],0);
								String reason = data.optString(StringTables.strings[214],"");
								// Both the wrapper code and the body's status must be 200 for
								// success; a different status is passed on with the body's reason
								// text.
								if (status == 200) {
									syncPreRegistResult(iap, purchaseToken,status, "Success", purchases);
								} else {
									syncPreRegistResult(iap, purchaseToken,status, reason, purchases);
								}
							} else {
								// A wrapper code other than 200 is passed on with the raw message,
								// so syncPreRegistResult does not consume.
								syncPreRegistResult(iap, purchaseToken, code,
										msg, purchases);
							}
						}
					} catch (Exception e) {
						KarmaLog.logException(e.toString());
					}
				}
			}.start();
		}
	}

	/**
	 * Logs the server's answer for a reward as an analytics event and consumes the purchase only
	 * when code is 200, so a rejected reward stays in the store and can be sent again later.
	 */
	public static void syncPreRegistResult(final String iap,
			String purchaseToken, int code, String message,Purchase purchases) {
		Context context = KarmaSDK.getInstance().getContext();
		if (null != context) {
			final JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("iap", iap);
			jsonObject.addProperty("payToken", purchaseToken);
			jsonObject.addProperty("code", code);
			jsonObject.addProperty("message", message);
			GameUtils.reportEvent(context, "sdk_preregist_awards_send_res",
					null, "SDKPreRegistAwards", jsonObject.toString());
			if (code == 200) {
				KarmaLog.logMessage(TAG, "上报服务端预注册成功，消耗商品");
				consume(purchases);
			}
		}
	}
}
