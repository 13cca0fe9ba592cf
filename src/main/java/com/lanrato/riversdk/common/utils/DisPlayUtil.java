package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen values.
 */
public class DisPlayUtil {

    /**
     * Width and height in pixels, e.g. "1080*1920".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
