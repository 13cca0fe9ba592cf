package com.lanrato.riversdk.dt.constants;

/**
 * Storage keys under DTConstants.SP_STORAGE_NAME. Changing a value orphans whatever was saved
 * under the old one.
 */
public interface DTSpKeys {
    // 设备是否首次启动到游戏
    String FIRST_RUN_FLAG_KEY = "DTSP_KEY_FIRST_RUN_FLAG";

    // gpid
    String GPID_KEY = "RIVER_DT_GPID";

    // 自定义唯一id sp key
    String CUSTOM_USER_ID_KEY = "DTSP_KEY_CUSTOMUSERID";

    // ADSdkType sp key
    String ADSDK_TYPE_KEY = "DTSP_KEY_ADSDK_TYPE";

    // Apps sp key
    String APPS_KEY = "DTSP_KEY_APPS";

    String USER_ID_KEY = "DTSP_KEY_USERID"; // 用户ID sp key
    String LOGIN_ACCOUNT_KEY = "DTSP_KEY_LOGINACCOUNT"; // 登录账号 sp key
}
