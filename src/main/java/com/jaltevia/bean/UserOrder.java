/*
 * Holds the fields of one payment order as a serializable bean. The constructor fills the app,
 * channel and cp identity, the RSA_PUBLIC value and the language from GameHelp, using the context
 * held by KarmaSDK.getInstance(), and draws a fresh sdkId from IdGenerator. Every other field
 * starts at a fixed default and is set by the caller through the setters. Getters return whatever
 * was last stored, so no field is null until a setter stores null.
 */
package com.jaltevia.bean;

import com.jaltevia.core.GameHelp;
import com.jaltevia.core.IdGenerator;
import com.jaltevia.core.KarmaSDK;

import java.io.Serializable;

public class UserOrder implements Serializable{

	/**
	 * Order amount as a double; it stays 0 until setAmount is called, and no currency conversion
	 * happens here.
	 */
	private double amount = 0;
	private String appId = "";
	private String appName = "";
	private String channelId = "";
	private String goodsName = "";
	private String markMsg = "";
	private String noticeUrl = "";
	private String payId = "";
	private String productId = "";
	private String userId = "";
	/**
	 * Starts empty and, unlike RSA_PUBLIC, is not filled by the constructor; only setRSA_PRIVATE
	 * gives it a value.
	 */
	private String RSA_PRIVATE = "";
	private String currency = "";//货币名称
	/**
	 * Defaults to "inapp" rather than empty, so an order whose caller never calls setPayType still
	 * carries this type.
	 */
	private String  payType = "inapp";
	private String cpOrderId = "";//cp侧订单号
	private String productSn = "";
	private String serverId = "";//区服ID
	private String transId = "";//cp侧交易号
	
	/**
	 * Plain flag, false unless setNoPlatformOrder is called; its accessors follow the boolean
	 * is/set naming.
	 */
	private boolean isNoPlatformOrder = false;
	private String sdkId = "";
	private String gameVersion = "";
	private String roleId = "";
	private String roleLevel = "";
	private String castleLevel = "";
	
	private String cpId = "";
	private String cpName = "";
	private String RSA_PUBLIC = "";
	private String giftType = "";
	/**
	 * Kept as text and starting at "0", like retryTimes below, so a caller that needs a number
	 * must parse it.
	 */
	private String uploadResult = "0";
	private String priceDesc = "";
	
	private String channelTransId = "";
    /**
     * Public unlike the other fields, so it can be read or written directly as well as through
     * getDeviceId and setDeviceId.
     */
    public String deviceId = "";
    private String gameCurrency = "";
    private String language = "";
    private String pubChannel = "";
	private String serverName = "";
	private String virtualCurrency = "";
	private String step = "";
	private String retryTimes = "0";
	
	/**
	 * Reads KarmaSDK.getInstance().getContext() afresh for each context-based value, so the order
	 * captures the app identity as it stands when the object is built.
	 */
	public UserOrder() {
		appId = GameHelp.getAppId(KarmaSDK.getInstance().getContext());
		appName = GameHelp.getAppName2(KarmaSDK.getInstance().getContext());
		channelId = GameHelp.getChannelId(KarmaSDK.getInstance().getContext());
		cpId = GameHelp.getCpId(KarmaSDK.getInstance().getContext());
		cpName = GameHelp.getCpName();
		RSA_PUBLIC = GameHelp.getURp2();
		language = GameHelp.getLanguage2();
		// Every new order draws the next id from the shared IdGenerator and keeps its decimal
		// text.
		sdkId = String.valueOf(IdGenerator.getInstance().nextId());
	}
	
	public String getGameVersion() {
		return gameVersion;
	}
	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}
	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public String getRoleLevel() {
		return roleLevel;
	}
	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
	public String getCastleLevel() {
		return castleLevel;
	}
	public void setCastleLevel(String castleLevel) {
		this.castleLevel = castleLevel;
	}

	public String getSdkId() {
		return sdkId;
	}

	/**
	 * Overwrites the id drawn in the constructor; nothing else in this class changes it.
	 */
	public void setSdkId(String sdkId) {
		this.sdkId = sdkId;
	}

	public String getUploadResult() {
		return uploadResult;
	}

	public void setUploadResult(String uploadResult) {
		this.uploadResult = uploadResult;
	}

	public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public boolean isNoPlatformOrder() {
		return isNoPlatformOrder;
	}

	public void setNoPlatformOrder(boolean isNoPlatformOrder) {
		this.isNoPlatformOrder = isNoPlatformOrder;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getProductSn() {
		return productSn;
	}

	public void setProductSn(String productSn) {
		this.productSn = productSn;
	}

	public String getGiftType() {
		return giftType;
	}

	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}

	public String getRetryTimes() {
		return retryTimes;
	}

	/**
	 * Stored as given, with no check that the text is a number.
	 */
	public void setRetryTimes(String retryTimes) {
		this.retryTimes = retryTimes;
	}
	
	
	
	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public double getAmount() {
		return amount;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChannelTransId() {
		return channelTransId;
	}

	public String getCpId() {
		return cpId;
	}

	public String getCpName() {
		return cpName;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getGameCurrency() {
		return gameCurrency;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getLanguage() {
		return language;
	}

	public String getMarkMsg() {
		return markMsg;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public String getPriceDesc() {
		return priceDesc;
	}

	public String getProductId() {
		return productId;
	}

	public String getPubChannel() {
		return pubChannel;
	}

	public String getRSA_PRIVATE() {
		return RSA_PRIVATE;
	}

	public String getRSA_PUBLIC() {
		return RSA_PUBLIC;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getTransId() {
		return transId;
	}

	public String getUserId() {
		return userId;
	}

	public String getVirtualCurrency() {
		return virtualCurrency;
	}

	/**
	 * No rounding or range check is applied; the value is stored exactly as passed.
	 */
	public void setAmount(double amount) {
		this.amount = amount;
	}

	/**
	 * Overwrites the value the constructor read from GameHelp; the same holds for setAppName,
	 * setChannelId, setCpId, setCpName, setLanguage and setRSA_PUBLIC.
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setChannelTransId(String channelTransId) {
		this.channelTransId = channelTransId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setGameCurrency(String gameCurrency) {
		this.gameCurrency = gameCurrency;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setMarkMsg(String markMsg) {
		this.markMsg = markMsg;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public void setPriceDesc(String priceDesc) {
		this.priceDesc = priceDesc;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setPubChannel(String pubChannel) {
		this.pubChannel = pubChannel;
	}

	public void setRSA_PRIVATE(String rSA_PRIVATE) {
		RSA_PRIVATE = rSA_PRIVATE;
	}

	public void setRSA_PUBLIC(String rSA_PUBLIC) {
		RSA_PUBLIC = rSA_PUBLIC;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVirtualCurrency(String virtualCurrency) {
		this.virtualCurrency = virtualCurrency;
	}

	
}
