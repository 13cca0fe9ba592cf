/*
 * Event names for install, login, enter-server and purchase tracking. The nested names describe
 * the two purchase steps, the kind of value sent under the subEventType key.
 */
package com.lanrato.riversdk.dt.model;

public interface DTEventType {

    /**
     * 游戏启动安装事件
     */
    String INSTALL = "dt_install";

    /**
     * 登录事件
     */
    String LOGIN = "dt_login";

    /**
     * 选服事件
     */
    String ENTER_SERVER = "dt_enter_server";

    /**
     * 购买事件
     */
    String PURCHASE = "dt_purchase";

    /**
     * 购买相关归口事件
     */
    interface SubEventType {
        /**
         * 购买提交事件
         */
        String PURCHASE_SUBMIT = "dt_purchase_submit";

        /**
         * 购买结果回传事件
         */
        String PURCHASE_CALLBACK = "dt_purchase_callback";
    }
}
