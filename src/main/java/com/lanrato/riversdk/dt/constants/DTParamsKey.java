/*
 * Defines the Bundle key strings that callers use to pass init, login, enter-server and purchase
 * data. Some constant names differ from their values: ADSDK_INSTALL_ID is the key "apps" and
 * SERVER_ID is the key "serverCode". Bundles must therefore be built with these constants and not
 * with keys guessed from the constant names.
 */
package com.lanrato.riversdk.dt.constants;

/**
 * ParamsValidator requires adSdkType and apps for init, gameUid for login and subEventType for
 * purchase. The nested ADSdkType holds the two values defined for adSdkType. The same key names,
 * adSdkType and apps, also appear in the request parameters built by DTPublicParamsProvider.
 */
public final class DTParamsKey {

    /**
     * 第三方SDK类型
     * adjust，appsflyer
     */
    public static final String ADSDK_TYPE = "adSdkType";

    /**
     * 第三方SDK类型对应的安装Id
     */
    public static final String ADSDK_INSTALL_ID = "apps";

    /**
     * CP方账号ID
     */
    public static final String GAME_UID = "gameUid";

    /**
     * 城堡等级
     */
    public static final String CASTLE_LEVEL = "castleLevel";

    /**
     * 游戏内订单号
     */
    public static final String CP_ORDER_ID = "cpOrderId";

    /**
     * 商品在CP中的产品ID
     */
    public static final String CP_PRODUCT_ID = "cpProductId";

    /**
     * 数据签名
     */
    public static final String DATA_SIGNATURE = "dataSignature";

    /**
     * 数字货币
     */
    public static final String DIAMONDS = "diamonds";

    /**
     * 支付页面展示的本地货币
     */
    public static final String LOCAL_CURRENCY = "localCurrency";

    /**
     * 本地货币金额
     */
    public static final String LOCAL_MONEY = "localMoney";

    /**
     * 商品描述
     */
    public static final String PRODUCT_DESC = "productDesc";

    /**
     * 商品的产品ID
     */
    public static final String PRODUCT_ID = "productId";

    /**
     * Google Play返回的购买凭证
     */
    public static final String PURCHASE_DATA = "purchaseData";

    /**
     * 备注
     */
    public static final String REMARK = "remark";

    /**
     * 第三方角色ID
     */
    public static final String ROLE_ID = "roleId";

    /**
     * 角色等级
     */
    public static final String ROLE_LEVEL = "roleLevel";

    /**
     * 角色名称
     */
    public static final String ROLE_NAME = "roleName";

    /**
     * Server ID
     */
    public static final String SERVER_ID = "serverCode";

    /**
     * 归口事件类型
     */
    public static final String SUB_EVENT_TYPE = "subEventType";

    /**
     * 结算币种（3位）
     */
    public static final String TAG_CURRENCY = "tagCurrency";

    /**
     * 归口金额
     */
    public static final String TAG_MONEY = "tagMoney";

    /**
     * 玩家VIP等级
     */
    public static final String VIP_LEVEL = "vipLevel";

    /**
     * 第三方SDK类型
     */
    public static final class ADSdkType {
        /**
         * ADJUST
         */
        public static final String ADJUST = "adjust";

        /**
         * APPSFLYER
         */
        public static final String APPSFLYER = "appsflyer";
    }
}
