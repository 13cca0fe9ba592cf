/*
 * Holds one process-wide record of the device, package, ad-SDK and user details that the SDK's
 * requests read. Values that can change are persisted through SpHelper under
 * DTConstants.SP_STORAGE_NAME. getInstance returns the single object. init must run with a Context
 * before most getters return real data, because it fills the device fields, loads configuration
 * from string resources and fills the shared DataBundle. Getters for stored values check memory
 * first and fall back to storage, while getNetType and getBattery re-read the device on each call
 * when a context is set.
 */
package com.lanrato.riversdk.dt.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppInfoBundle;
import com.lanrato.riversdk.common.utils.DeviceInfo;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.MacAddressUtils;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.PackageInfoUtils;
import com.lanrato.riversdk.common.utils.ReflectHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SpHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.common.utils.UuidGenerator;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.KeyValueStore;
import com.lanrato.riversdk.core.model.SDKConfigDataMap;
import com.lanrato.riversdk.dt.constants.DTConstants;
import com.lanrato.riversdk.dt.constants.DTSpKeys;
import com.lanrato.riversdk.dt.endpoint.ServerUrls;

import java.util.Map;
import java.util.Set;

public class SdkInformation implements KeyValueStore, DTSpKeys {

    private static final String TAG = "DTSDKInformation";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference
     * before construction has finished.
     */
    private static volatile SdkInformation instance;

    /**
     * Class whose static fields name the configuration keys. initSdkConfig reads these fields by
     * reflection and looks up one string resource per value.
     */
    private static String CONFIG_CLASS_NAME = "com.lanrato.riversdk.core.model.SDKConfigKey";

    /**
     * Context
     */
    private static Context appContext;

    /**
     * Static and shared by all callers. It holds only keys whose resource value is non-empty, and
     * getConfigMap refills it while it stays empty.
     */
    private static final DataMap configMap = new SDKConfigDataMap(32);
    private boolean initialized = false;

    /**
     * 第三方Sdk类型
     */
    private String adSdkType;

    /**
     * 第三方安装id
     */
    private String apps = "";

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 登录账号
     */
    private String loginAccount;

    /**
     * ue的androidId
     */
    private String ueAndroidId = "";

    /**
     * requestbody 公共参数
     */
    private String devicePlate = "";
    /**
     * These values are captured once in init and returned unchanged afterwards. Only netType and
     * battery are refreshed, by their getters.
     */
    private String phoneModel = "";
    private String androidId = "";
    private String imei = "";
    private String gpid = ""; // google 广告 id
    private String netType = "";
    private String mac = "";
    private String timeZone = "";
    private String ratio = "";
    private String battery = "";
    private String language = "";
    private String country = "";
    private String osVersion = "";
    private String customUserId = "";
    private String advertiser = "";

    private String packageName = "";
    private String packageVersion = "";

    /**
     * Placeholders until init replaces them with the riversdk_platform_version_name and
     * riversdk_platform_version_code resource values.
     */
    private String sdkVersionName = "1.0";
    private String sdkVersion = "1";

    /**
     * Static app-info bundle built by AppInfoBundle and filled under bundleLock. GlobalServerUrls
     * reads its host parts from it, and DTPublicParamsProvider reads its platform and pid values.
     */
    private static final DataBundle dataBundle = new DataBundle();

    private static final Object bundleLock = new Object();

    // 设备是否首次启动到游戏
    private int firstRunFlag = -1;

    public static SdkInformation getInstance() {
        if (instance == null) {
            synchronized (SdkInformation.class) {
                if (instance == null) {
                    instance = new SdkInformation();
                }
            }
        }
        return instance;
    }

    private SdkInformation() {}

    /**
     * Needs a non-null Context, since the first line calls a method on it. Everything runs on the
     * calling thread except the advertising-id lookup. init ends by clearing the stored login
     * account and user id, so each init starts with no logged-in user.
     */
    public void init(Context context) {
        // Must come first, because initCustomUserId and initGpid read storage through
        // getContext(), which returns this field.
        appContext = context.getApplicationContext();
        // Fills configMap here so that getPtCode, used for advertiser below, finds PTCODE without
        // a second load.
        initSdkConfig(appContext, configMap);
        // 静态参数
        devicePlate = DeviceInfo.getDevicePlate();
        phoneModel = DeviceInfo.getPhoneModel();
        ueAndroidId = DeviceInfo.getUeAndroidId(context);
        // androidId is the EncryptUtils.hash of the raw ueAndroidId. The public params send both
        // values, as androidid and ueAndroidId.
        androidId = EncryptUtils.hash(ueAndroidId);
        imei = DeviceInfo.getImei(context);
        netType = NetworkUtils.getNetType(context);
        mac = MacAddressUtils.getMacAddress(context);
        timeZone = DeviceInfo.getTimeZone();
        ratio = DisPlayUtil.getScreenResolution(context);
        battery = DeviceInfo.getBatteryLevel(context);
        language = DeviceInfo.getLanguage();
        country = DeviceInfo.getCountry();
        osVersion = DeviceInfo.getOsVersion();
        initCustomUserId(context);
        packageName = PackageInfoUtils.getPackageName(context);

        // Uses the same lock as getDataBundle, so a concurrent lazy fill cannot interleave with
        // this one.
        synchronized (bundleLock) {
            dataBundle.putBundle(AppInfoBundle.build(context));
        }
        packageVersion = PackageInfoUtils.getVersionName(context);
        // advertiser holds the PTCODE configuration value, read only once, here.
        advertiser = getPtCode();

        // Looks up the resource id by name and turns the integer into a string for the request
        // parameters, for example 12 becomes "12".
        sdkVersion = String.valueOf(
                context.getResources().getInteger(
                        ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")
                )
        );
        sdkVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");

        // Uses a cached advertising id if one is stored; otherwise it starts a background lookup,
        // so gpid can still be empty right after init returns.
        initGpid(context);

        initialized = true;

        // Clears both the fields and their stored copies. getUserId and getLoginAccount then
        // return "" until setUserId or setLoginAccount is called again.
        loginAccount = "";
        userId = "";
        saveString(context, LOGIN_ACCOUNT_KEY, "");
        saveString(context, USER_ID_KEY, "");

    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Ignores null and keeps the previous context; otherwise it stores the application context
     * rather than the one passed in.
     */
    public void setContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }


    /**
     * Keeps both values in memory and also writes them to storage under ADSDK_TYPE_KEY and
     * APPS_KEY, which the getters fall back to when the fields are empty.
     */
    public void setAdSdkTypeAndApps(Context context, String adSdkType, String apps) {
        this.adSdkType = adSdkType;
        this.apps = apps;
        saveString(context, ADSDK_TYPE_KEY, this.adSdkType);
        saveString(context, APPS_KEY, this.apps);
    }

    /**
     * Looks in memory, then in storage, and returns "" if both are empty; a value found in storage
     * is cached in the field. With no context it returns the field unchanged, which can be null
     * because adSdkType has no initializer.
     */
    public String getAdSdkType() {
        if (StringUtils.isNotEmpty(adSdkType)) {
            LogHelper.i(TAG, "getAdSdkType use memory adSdkType=" + adSdkType);
            return adSdkType;
        }
        if (getContext() == null) {
            return adSdkType;
        }
        adSdkType = readString(getContext(), ADSDK_TYPE_KEY, "");
        if (StringUtils.isNotEmpty(adSdkType)) {
            LogHelper.i(TAG, "getAdSdkType use sp adSdkType=" + adSdkType);
            return adSdkType;
        }
        LogHelper.w(TAG, "getAdSdkType failed!!");
        return "";

    }

    /**
     * Follows the same order as getAdSdkType, but the field starts as "", so the no-context path
     * returns "" unless a null was set through setAdSdkTypeAndApps.
     */
    public String getApps() {
        if (StringUtils.isNotEmpty(apps)) {
            LogHelper.i(TAG, "getApps use memory apps=" + apps);
            return apps;
        }
        if(getContext() == null) {
            LogHelper.w(TAG, "getApps failed context is null!!");
            return apps;
        }
        apps = readString(getContext(), APPS_KEY, "");
        if (StringUtils.isNotEmpty(apps)) {
            LogHelper.i(TAG, "getApps use sp apps=" + apps);
            return apps;
        }
        LogHelper.w(TAG, "getApps failed!!" );
        return "";

    }

    public void setUserId(Context context, String userId) {
        this.userId = userId;
        saveString(context, USER_ID_KEY, this.userId);
    }

    /**
     * Reads storage only while the field is empty; once a non-empty id is cached, it is returned
     * without touching storage.
     */
    public String getUserId() {
        if (StringUtils.isEmpty(userId)) {
            userId = readString(getContext(), USER_ID_KEY, "");
        }
        return userId;
    }

    public void setLoginAccount(Context context, String account) {
        this.loginAccount = account;
        saveString(context, LOGIN_ACCOUNT_KEY, account);
    }

    /**
     * Follows the same memory-then-storage rule as getUserId.
     */
    public String getLoginAccount() {
        if (StringUtils.isEmpty(loginAccount)) {
            loginAccount = readString(getContext(), LOGIN_ACCOUNT_KEY, "");
        }
        return loginAccount;
    }

    /**
     * -1 marks the flag as not yet loaded. The first call reads storage with a default of 1, so a
     * device with nothing saved reports 1 until setFirstRunFlag stores another value. Later calls
     * return the cached value.
     */
    public int getFirstRunFlag() {
        if (firstRunFlag == -1) {
            // 默认是首次启动
            firstRunFlag = readInt(getContext(), FIRST_RUN_FLAG_KEY, 1);
        }
        return firstRunFlag;
    }

    public void setFirstRunFlag(Context context, int firstRunFlag) {
        this.firstRunFlag = firstRunFlag;
        saveInt(context, FIRST_RUN_FLAG_KEY, this.firstRunFlag);
    }

    /**
     * Reuses a stored id if one exists; otherwise it generates a UUID with UuidGenerator and
     * stores it, so the id stays the same across later inits.
     */
    private void initCustomUserId(Context context) {
        String customUserId = readString(getContext(), CUSTOM_USER_ID_KEY, "");
        if (StringUtils.isEmpty(customUserId)) {
            UuidGenerator uuidGenerator = new UuidGenerator(context);
            String uuid = uuidGenerator.generate().toString();
            setCustomUserId(context, uuid);
        } else {
            this.customUserId = customUserId;
        }

    }

    public void setCustomUserId(Context context, String customUserId) {
        this.customUserId = customUserId;
        saveString(context, CUSTOM_USER_ID_KEY, this.customUserId);
    }

    public String getCustomUserId() {
        if (StringUtils.isEmpty(customUserId)) {
            customUserId = readString(getContext(), CUSTOM_USER_ID_KEY, "");
        }
        return customUserId;
    }

    public void setGpid(Context context, String gpid) {
        this.gpid = gpid;
        saveString(context, GPID_KEY, this.gpid);
    }

    /**
     * The lookup runs on TaskExecutor, and the Runnable stores the result through setGpid, using
     * the context passed in, once it finishes.
     */
    private void initGpid(final Context context) {
        String gpid = readString(getContext(), GPID_KEY, "");
        if (StringUtils.isEmpty(gpid)) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    setGpid(context, TimeUtils.getGoogleAdId(context));
                }
            });
        } else {
            this.gpid = gpid;
        }
    }

    /**
     * Re-reads storage on every call while the field is empty, so a value saved by the background
     * lookup becomes visible here.
     */
    public String getGpid() {
        if (StringUtils.isEmpty(gpid)) {
            gpid = readString(getContext(), GPID_KEY, "");
        }
        return gpid;
    }

    /**
     * Each configuration getter goes through getConfigMap, which reloads the map if it is empty.
     */
    public String getPtCode() {
        return getConfigMap().getStringData("PTCODE");
    }

    public String getSecretKey() {
        return getConfigMap().getStringData("SECRETKEY");
    }

    public String getProductId() {
        return getConfigMap().getStringData("PRODUCTID");
    }

    public String getGameCode() {
        return getConfigMap().getStringData("GAMECODE");
    }

    /**
     * Creates a new ServerUrls object on every call, based on the current PTCODE value.
     */
    public ServerUrls getServerUrls() {
        return ServerUrls.ServerUrlsFactory.create(getPtCode());
    }

    public String getDevicePlate() {
        return devicePlate;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getUeAndroidId() {
        return ueAndroidId;
    }

    public String getImei() {
        return imei;
    }

    /**
     * Re-queries the network type on every call when a context is set, so the value reflects
     * changes made after init; with no context it returns the last stored value.
     */
    public String getNetType() {
        if (appContext != null) {
            netType = NetworkUtils.getNetType(appContext);
        }
        return netType;
    }

    public String getMac() {
        return mac;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getRatio() {
        return ratio;
    }

    /**
     * Follows the same refresh rule as getNetType, here for the battery level.
     */
    public String getBattery() {
        if (appContext != null) {
            battery = DeviceInfo.getBatteryLevel(appContext);
        }
        return battery;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPackageName() {
        return packageName;
    }

        /* 配置类相关 */

    public DataMap getConfigMap() {
        // An empty map means nothing has been loaded yet, for example before init. initSdkConfig
        // then retries with the current context; if that context is null, the map stays empty and
        // the next call retries again.
        if (configMap.size() == 0) {
            initSdkConfig(getContext(), configMap);
        }
        return configMap;
    }

    /**
     * 从字符串资源中读取SDK配置参数
     */
    private static void initSdkConfig(Context context, DataMap configMap) {
        // Locks on the class object, the same monitor getInstance uses, so two loads never fill
        // configMap at the same time.
        synchronized (SdkInformation.class) {
            LogHelper.d("SDKParamsIniter", "initSDKConfig");
            if (context == null) {
                return;
            }

            // 读取所有SDK配置参数key
            Map<String, String> configKeyNames = ReflectHelper
                    .getStaticFieldMap(CONFIG_CLASS_NAME);

            // The reflected map goes from field name to the field's string value. That value is
            // both the resource name that is looked up and the key stored in configMap; the field
            // name appears only in the log line.
            for (String fieldName : configKeyNames.keySet()) {
                String configKey = configKeyNames.get(fieldName);
                String value = readStringResource(context, configKey);

                // Skips missing or empty resources, so configMap holds no entry for them rather
                // than an empty string.
                if (!TextUtils.isEmpty(value)) {
                    LogHelper.i("SDKConfig", fieldName + "=" + value);
                    configMap.putData(configKey, value);
                }
            }

        }
    }

    /**
     * Returns "" when the lookup throws for any reason, such as there being no resource with that
     * name; callers treat this the same as an empty value.
     */
    private static String readStringResource(Context context, String name) {
        String value = "";
        try {
            value = context.getString(ResourceUtils.getStringId(context, name));
        } catch (Exception ignore) {
        }
        return value;
    }

    /**
     * Checks the size both outside and inside bundleLock, so only one thread fills an empty bundle
     * and later calls skip the lock.
     */
    public DataBundle getDataBundle() {
        if (dataBundle.size() == 0) {
            synchronized (bundleLock) {
                if (dataBundle.size() == 0) {
                    dataBundle.putBundle(AppInfoBundle.build(getContext()));
                }
            }
        }
        return dataBundle;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getSdkVersionName() {
        return sdkVersionName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Every read and write below goes through SpHelper into the single DTConstants.SP_STORAGE_NAME
     * storage, keyed by the DTSpKeys constants used in this class.
     */
    @Override
    public void saveBoolean(Context context, String key, boolean value) {
        SpHelper.putBoolean(context, DTConstants.SP_STORAGE_NAME, key, value);
    }

    @Override
    public boolean readBoolean(Context context, String key, boolean defValue) {
        return SpHelper.getBoolean(context, DTConstants.SP_STORAGE_NAME, key,
                defValue);
    }

    @Override
    public void saveString(Context context, String key, String value) {
        SpHelper.putString(context, DTConstants.SP_STORAGE_NAME, key, value);
    }

    @Override
    public String readString(Context context, String key, String defValue) {
        return SpHelper.getString(context, DTConstants.SP_STORAGE_NAME, key,
                defValue);
    }

    @Override
    public int readInt(Context context, String key, int defValue) {
        return SpHelper.getInt(context, DTConstants.SP_STORAGE_NAME, key,
                defValue);
    }

    @Override
    public void saveInt(Context context, String key, int value) {
        SpHelper.putInt(context, DTConstants.SP_STORAGE_NAME, key, value);
    }

    @Override
    public void saveBundle(Context context, Bundle bundle) {
        SpHelper.putBundle(context, DTConstants.SP_STORAGE_NAME, bundle);
    }

    @Override
    public long readLong(Context context, String key, long defValue) {
        return SpHelper.getLong(
                context,
                DTConstants.SP_STORAGE_NAME,
                key,
                defValue
        );
    }

    @Override
    public void saveLong(Context context, String key, long value) {
        SpHelper.putLong(
                context,
                DTConstants.SP_STORAGE_NAME,
                key,
                value
        );
    }
}
