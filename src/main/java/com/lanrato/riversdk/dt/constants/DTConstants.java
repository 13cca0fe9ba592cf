/*
 * Adds an SDK log tag and the storage name that SdkInformation passes to SpHelper for every saved
 * key.
 */
package com.lanrato.riversdk.dt.constants;

import com.lanrato.riversdk.core.constant.CoreConstants;

public class DTConstants extends CoreConstants {

    public static final String TAG = "RiverDTSDK";

    public static String SP_STORAGE_NAME = "RIVER_DTSDK_SP_STORAGE";

}
