/*
 * Reads the app's package name and its versionName from the PackageManager, and turns a missing
 * name or a failed lookup into an empty string.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's package values.
 */
public class PackageInfoUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app's versionName, or "" when it has none.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package with no versionName set yields null here, so callers get "" instead.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
