package com.jaltevia.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.jaltevia.bean.LocalNotifyBean;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Static helpers: the SDK's settings, device facts, time, and the local push records.
 * The settings come from the assets file HisokaKuramaAssets (java.util.Properties), read by
 * loadProperties and kept here, so the getters also answer when called with a null context.
 */
public class GameHelp {
    private static final String SETTINGS_FILE = "HisokaKuramaAssets";
    /** Pref key of the last local push id handed out. */
    private static final String PUSH_INDEX_KEY = "KarmaLocalPushIndex";
    private static Properties settings = null;

    public static synchronized void loadProperties(Context context) {
        Properties prop = new Properties();
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            prop.load(in);
        } catch (Exception e) {
            KarmaLog.logException("GameHelp-loadProperties:" + e.toString());
        }
        settings = prop;
    }

    /** A setting, or "" when it is absent; the file is read first if no context did so yet. */
    private static String setting(Context context, String key) {
        if (settings == null && context != null) {
            loadProperties(context);
        }
        return settings == null ? "" : settings.getProperty(key, "").trim();
    }

    public static String getAppId(Context context) {
        return setting(context, "AppId");
    }

    public static String getChannelId(Context context) {
        return setting(context, "ChannelId");
    }

    public static String getCpId(Context context) {
        return setting(context, "CpId");
    }

    public static String getAppName2(Context context) {
        return setting(context, "AppName");
    }

    public static String getCpName() {
        return setting(null, "CpName");
    }

    /** Base of the account, pay and invite requests. */
    public static String getUserUrl() {
        return setting(null, "UserUrl");
    }

    /** Base of the game-server event reports. */
    public static String getGsUrl(Context context) {
        return setting(context, "GsUrl");
    }

    public static String getFaqUrl() {
        return setting(null, "FaqUrl");
    }

    /** Signing key of the game-server reports. */
    public static String getGsKey() {
        return setting(null, "GsKey");
    }

    /** Signing key of the old game-server reports. */
    public static String getGRp2() {
        return setting(null, "GsOldKey");
    }

    /** RSA public key of the orders. */
    public static String getURp2() {
        return setting(null, "PayPublicKey");
    }

    public static String getFbFriendKey() {
        return setting(null, "FbFriendKey");
    }

    /** Prefix put before an order's notice URL. */
    public static String getNoticePrefix2() {
        return setting(null, "NoticePrefix");
    }

    /** JSON array of the game-server plugins. */
    public static String getGsImplConfig() {
        return setting(null, "GsImplConfig");
    }

    /** JSON array of the login plugins. */
    public static String getThirdPlugin() {
        return setting(null, "ThirdPlugin");
    }

    /** JSON array of the ad channels. */
    public static String getChannelAd() {
        return setting(null, "ChannelAd");
    }

    public static String getPayImpl() {
        return setting(null, "PayImpl");
    }

    /** JSON array of the pay choices. */
    public static String getPaySets() {
        return setting(null, "PaySets");
    }

    /** The product ids of the pre-registration rewards (comma separated in the settings). */
    public static List<String> getPreRegistGoodList() {
        List<String> goods = new ArrayList<>();
        for (String id : setting(null, "PreRegistGoods").split(",")) {
            if (!id.trim().isEmpty()) {
                goods.add(id.trim());
            }
        }
        return goods;
    }

    /** The channel action sent with a login result. */
    public static String getSpecialName2() {
        return setting(null, "ChannelAction");
    }

    public static String getSdkVersionString() {
        return setting(null, "SdkVersion");
    }

    public static String getClientLabel() {
        return setting(null, "ClientLabel");
    }

    /** The label put before the OS version in reports. */
    public static String getPlaceholderLabel() {
        return setting(null, "OsLabel");
    }

    public static String getChannelExtra(Context context) {
        return setting(context, "ChannelExtra");
    }

    // ---------------------------------------------------------------- device

    public static String getLaunchId() {
        return KarmaSDK.getInstance().getLaunchBean().getLaunchId();
    }

    public static String getAndroidId2(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getCountryName() {
        return Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
    }

    /** The app's version name; the callers' flag does not change it. */
    public static String getVersionName2(Context context, boolean forReport) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            KarmaLog.logException("GameHelp-getVersionName2:" + e.toString());
        }
        return "";
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceLabel(Context context) {
        return Build.DEVICE;
    }

    public static String getExtraDeviceLabel(Context context) {
        return Build.BRAND;
    }

    /** Width x height in pixels, e.g. "1080x2340". */
    public static String getScreenResolution(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** "WIFI", "MOBILE", another connection's type name, or "NONE". */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return info.getTypeName().toUpperCase(Locale.US);
            }
        } catch (Exception e) {
            KarmaLog.logException("GameHelp-getNetworkType:" + e.toString());
        }
        return "NONE";
    }

    public static String getOperatorName2(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
    }

    /** 1 on an emulator, else 0. */
    public static int getSimulateFlag() {
        boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
        return emulator ? 1 : 0;
    }

    /** Total memory in bytes from /proc/meminfo, or 0 when it cannot be read. */
    private static long totalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line = reader.readLine();
            if (line != null && line.startsWith("MemTotal:")) {
                return Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024L;
            }
        } catch (Exception e) {
            KarmaLog.logException("GameHelp-totalMemory:" + e.toString());
        }
        return 0L;
    }

    public static String getTotalMemoryBytes() {
        return String.valueOf(totalMemory());
    }

    /** Total memory in GB with two decimals, e.g. "3.75". */
    public static String getTotalMemoryGb() {
        return String.format(Locale.US, "%.2f", totalMemory() / (1024.0 * 1024 * 1024));
    }

    /** Whether Google Play services are installed; the plain check shows nothing either way. */
    public static boolean checkGooglePlayServices(Activity activity, boolean showError) {
        try {
            activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (Exception e) {
            KarmaLog.logMessage("GameHelp-checkGooglePlayServices", e.toString());
        }
        return false;
    }

    /** The display cutout's safe insets (left, top, right, bottom in pixels); all 0 without one. */
    public static Rect getSafeInsets(Activity activity) {
        Rect rect = new Rect();
        if (Build.VERSION.SDK_INT >= 28) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                rect.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(),
                        cutout.getSafeInsetBottom());
            }
        }
        return rect;
    }

    // ---------------------------------------------------------------- time

    public static long getCurrentTimeSeconds() {
        return LocalPushNewService.currentTimeSeconds();
    }

    public static long getCurrentTimeMillisLong() {
        return LocalPushNewService.currentLocalizedTime();
    }

    public static String getCurrentTimeMillisString() {
        return String.valueOf(getCurrentTimeMillisLong());
    }

    public static String getFormattedNow(String pattern) {
        return LocalPushNewService.formatNowLocalized(pattern);
    }

    /** Seconds since the epoch of a local time text in the pattern, 0 when it does not parse. */
    public static long parseTimestamp(String pattern, String time) {
        return LocalPushNewService.parseLocalTime(pattern, time);
    }

    public static String convertDigits(String value) {
        return LocalPushNewService.toLocalDigits(value);
    }

    /** A time in milliseconds as UTC text in the pattern, e.g. "20240102030405" for yyyyMMddHHmmss. */
    public static String formatTimestampUtc(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * An order id starts with its UTC time as yyyyMMddHHmmss (see formatTimestampUtc); it is valid
     * while that time is at most the given number of days ago. An id without it is not valid.
     */
    public static boolean isOrderValid(String orderId, int days) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            long time = format.parse(orderId.substring(0, 14)).getTime();
            return getCurrentTimeMillisLong() - time <= days * 24L * 3600 * 1000;
        } catch (Exception e) {
            KarmaLog.logException("GameHelp-isOrderValid:" + e.toString());
        }
        return false;
    }

    // ---------------------------------------------------------------- local push

    /**
     * Gives the notification the next id and stores its info under strings[288] + id: channel,
     * title, text, daily id, hour, minute and once id, joined by strings[291] ("null" for an empty
     * value, so the seven fields survive the split). Returns the id.
     */
    public static synchronized int saveLocalPushId(Context context, LocalNotifyBean bean) {
        String last = GameUtils.getDefaultPref(context, PUSH_INDEX_KEY);
        int id = TextUtils.isEmpty(last) ? 1 : Integer.parseInt(last) + 1;
        String sep = StringTables.strings[291];
        String info = orNull(bean.getPushChannelId()) + sep + orNull(bean.getPushTitle()) + sep
                + orNull(bean.getPushText()) + sep + orNull(bean.getEveryDayPushId()) + sep + bean.getHours()
                + sep + bean.getMinutes() + sep + orNull(bean.getOncePushId());
        GameUtils.putDefaultPrefs(context, PUSH_INDEX_KEY + StringTables.strings[4] + id,
                StringTables.strings[288] + id + StringTables.strings[4] + info);
        return id;
    }

    private static String orNull(String value) {
        return TextUtils.isEmpty(value) ? "null" : value;
    }

    /** Shows the notification now, on the channel named by channelId. */
    public static void sendLocalPush(Context context, int pushId, String channelId, String title, String text,
            boolean fromAlarm, String everyDayPushId) {
        LocalPushNewService.showNotification(context, pushId, channelId, title, text);
    }
}
