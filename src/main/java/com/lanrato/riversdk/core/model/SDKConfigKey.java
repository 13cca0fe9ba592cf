/*
 * Names of the string resources that hold SDK settings. SdkConfigLoader passes this class's name
 * to ReflectHelper.getStaticFieldMap and treats each value in the returned map as a resource name
 * to read.
 */
package com.lanrato.riversdk.core.model;

/**
 * Keys used in the SDK config.
 */

public final class SDKConfigKey {
    /**
     * Each RiverSDK.* value is a resource name and also the key under which the loaded value is
     * stored in the DataMap.
     */
    public static final String LOGIN_CLOSE = "RiverSDK.LoginClose";

    public static final String PID = "RiverSDK.Pid";
    public static final String PUBLISH_PLATFORM = "RiverSDK.PublishPlatform";
    public static final String DEBUG_MODE = "RiverSDK.DebugMode";
    public static final String SHOW_FLOAT_VIEW = "RiverSDK.ShowFloatView";
    public static final String VERSION = "RiverSDK.Version";
    public static final String HIDE_SDK_LOGO = "RiverSDK.HideSDKLogo";
    public static final String IS_LANDSCAPE = "RiverSDK.IsLandscape";
    public  static final  String STORE = "RiverSDK.Store";
    /**
     *  For DeepLink
     */
    public static final String DEEP_LINK = "RiverSDK.DeepLink";
    public static final String SLD = "RiverSDK.SLD";
    public static final String TLD = "RiverSDK.TLD";

    public static final String CLOSE_UPDATE = "RiverSDK.CloseUpdate";

    public static final String PRE_REGISTER_ID = "RiverSDK.PreRegisterId";
    public static final String HIDE_ERROR_DIALOG = "RiverSDK.HideErrorDialog";


    public static final String WELCOME_DIALOG_ALPHA = "RiverSDK.WelcomeDialogAlpha";

    public static final String HIDE_NAVIGATION_BAR = "RiverSDK.HideNavigationBar";


    public static final String ADAPT_CUTOUT = "RiverSDK.AdaptCutout";

    public static final String OPEN_LOGIN_CACHE = "RiverSDK.OpenLoginCache";

    /**
     * The game's ids and request secret from the publisher, read as PTCODE, SECRETKEY, PRODUCTID
     * (the gameId sent) and GAMECODE.
     */
    public static final String PTCODE = "PTCODE";
    /**
     * These four have no RiverSDK. prefix, so both the resource names and the map keys are the
     * bare words.
     */
    public static final String SECRETKEY = "SECRETKEY";
    public static final String PRODUCTID = "PRODUCTID";
    public static final String GAMECODE = "GAMECODE";
}
