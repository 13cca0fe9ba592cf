/*
 * Numeric result codes: 0 and 1 are generic failure and success, and 10001 is a network error. The
 * 81xxx, 82xxx and 83xxx ranges cover init, login and purchase failures.
 */
package com.lanrato.riversdk.dt.constants;

public final class DTStatusCode {

    public static final int FAILED = 0;
    public static final int SUCCESS = 1;
    public static final int NETWORK_EXCEPTION = 10001;

    /**
     * Init failures use 8100x, login and enter-server failures 8200x, purchase failures 8300x.
     */
    public static final int INIT_NULL_CONTEXT = 81001;
    public static final int INIT_NO_PARAMS = 81002;
    public static final int INIT_SFAILED = 81003;

    /**
     * The enter-server (ES) codes are 82003 and 82004, listed between the login codes 82001 and
     * 82002 rather than in numeric order.
     */
    public static final int LOGIN_NO_PARAMS = 82001;
    public static final int LOGIN_ES_NO_PARAMS = 82003;
    public static final int LOGIN_SFAILED = 82002;
    public static final int LOGIN_ES_SFAILED = 82004;

    public static final int PURCHASE_NO_PARAMS = 83001;
    public static final int PURCHASE_SUBEVENT_ERROR = 83002;
    public static final int PURCHASE_SUBMIT_NO_PARAMS = 83003;
    public static final int PURCHASE_SUBMIT_SFAILED = 83004;
    public static final int PURCHASE_CALLBACK_NO_PARAMS = 83005;
    public static final int PURCHASE_CALLBACK_SFAILED = 83006;
}
