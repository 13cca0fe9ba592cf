/*
 * Holds the string constants that the class comment names as keys, grouped by topic: login account
 * and tokens, server and role data, purchases and pre-registration, locale and launch, logging,
 * the permission dialog, notifications, resources, uploads and popup rules. Each value is the same
 * text as its constant's name. Nothing here reads or writes any store, so the class only supplies
 * names.
 */
package com.lanrato.riversdk.core.model;

/**
 * 键常量
 */
public class PrefKeys {

    /**
     * User identity group. The FIRST_ variants sit beside the plain ones as separate keys, so a
     * value saved under one is not visible under the other.
     */
    public static final String PREF_USERID = "PREF_USERID";
    public static final String PREF_FIRST_USERID = "PREF_FIRST_USERID";
    public static final String PREF_FIRST_LOGINACCOUNT = "PREF_FIRST_LOGINACCOUNT";
    public static final String PREF_LOGINACCOUNT = "PREF_LOGINACCOUNT";
    public static final String PREF_USERNAME = "PREF_USERNAME";
    public static final String PREF_PWD = "PREF_PWD";
    public static final String PREF_ISBIND = "PREF_ISBIND";
    public static final String PREF_CUR_USERTYPE = "PREF_CUR_USERTYPE"; //即当前登录用户的用户类型
    /**
     * A separate key from PREF_CUR_USERTYPE above, so the two can hold different values.
     */
    public static final String PREF_USERTYPE = "PREF_USERTYPE";
    public static final String PREF_BINDINGUSER = "PREF_BINDINGUSER";
    public static final String PREF_AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";
    public static final String PREF_LOGON_STATUS = "PREF_LOGON_STATUS";
    public static final String PREF_ACCOUNTS = "PREF_ACCOUNTS";

    //登陆返回的token
    public static final String PREF_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";

    public static final String PREF_GAME_TOKEN = "PREF_GAME_TOKEN";

    /**
     * Session keys for login time, server and role. Changing any string here makes it a different
     * key, while renaming only the field keeps the key as it was.
     */
    public static final String PREF_LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
    public static final String PREF_SERVER_CODE = "PREF_SERVER_CODE";
    public static final String PREF_ROLE_ID = "PREF_ROLE_ID";
    public static final String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    public static final String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";
    public static final String PREF_GPID = "PREF_GPID";
    public static final String PREF_CUSTOM_USERID = "PREF_CUSTOM_USERID";

    public static final String PREF_APPS = "PREF_APPS";

    /**
     * Purchase group. The value strings, not the field names, are the keys, so they must stay
     * unique across the class; two constants with equal text would share one slot.
     */
    public static final String PREF_CP_ORDERID = "PREF_CP_ORDERID";
    public static final String PREF_PRODUCTID = "PREF_PRODUCTID";
    public static final String PREF_ORDERID = "PREF_ORDERID";
    public static final String PREF_REMARK = "PREF_REMARK";
    public static final String PREF_PURCHASE_TYPE = "PREF_PURCHASE_TYPE";
    public static final String PREF_THRIDPAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";
    public static final String PREF_UPGRADE_BILL = "PREF_UPGRADE_BILL";
    public static final String PREF_FIRST_PURCHASE = "PREF_FIRST_PURCHASE";

    public static final String PREF_IS_GET_PRE_REGISTER_REWEARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";
    public static final String PREF_IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";
    /**
     * Unlike its neighbours, both its name and its value begin with PRE_ rather than PREF_, so a
     * search for the PREF_ prefix misses this key.
     */
    public static final String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";

    /**
     * PREF_APP_LOCALE and PREF_APPLANGUAGE are different strings and so different keys.
     */
    public static final String PREF_APP_LOCALE = "PREF_APP_LOCALE";
    public static final String PREF_APPLANGUAGE = "PREF_APPLANGUAGE";
    public static final String PREF_FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";

    public static final String PREF_DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG"; //用于标示是否通过DeepLink启动
    public static final String PREF_DEEPLINK_URL = "PREF_DEEPLINK_URL"; //若有通过DeepLink启动，则记录所使用的DeepLink URL

    public static final String PREF_THRID_PLATFORM = "PREF_THRID_PLATFORM";

    //写日志的开关
    public static final String PREF_LOG_STATUS = "PREF_LOG_STATUS";

    public static final String PREF_FCM_TOKEN = "PREF_FCM_TOKEN";

    public static final String PREF_LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
    public static final String PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";

    public static final String PREF_NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";
    public static final String PREF_CONDITION_EVENT = "PREF_CONDITION_EVENT";

    public static final String PREF_RESOURCE_VERSION = "PREF_RESOURCE_VERSION";
    public static final String PREF_RESOURCE_LIST = "PREF_RESOURCE_LIST";
    public static final String PREF_HTML_LIST = "PREF_HTML_LIST";
    //屏幕方向
    public static final String PREF_SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";
    //Review 配置信息
    public static final String PREF_REVIEW_CONFIG_VERSION = "PREF_REVIEW_CONFIG_VERSION";
    public static final String PREF_REVIEW_CONFIG = "PREF_REVIEW_CONFIG";

    /**
     * Three keys, named for one upload's id, its token and its finished parts.
     */
    public static final String PREF_UPLOAD_ID = "PREF_UPLOAD_ID";
    public static final String PREF_UPLOAD_TOKEN = "PREF_UPLOAD_TOKEN";
    public static final String PREF_UPLOAD_FINISHED_PARTS = "PREF_UPLOAD_FINISHED_PARTS";

    //Firebase 上报状态
    public static final String PREF_FIREBASE_REPORT_STATUS = "PREF_FIREBASE_REPORT_STATUS";

    //最近一次弹窗的时间
    public static final String PREF_LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME";
    //弹窗隐藏天数
    public static final String PREF_HIDE_DAYS = "PREF_HIDE_DAYS";
    //记录当天窗口展示次数
    public static final String PREF_WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY";
    //弹窗规则
    public static final String PREF_CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";


}
