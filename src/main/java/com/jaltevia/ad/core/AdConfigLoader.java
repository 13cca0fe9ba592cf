/*
 * Reads the ad channel list from GameHelp.getChannelAd, a JSON array of objects, into InfoBean
 * entries holding a simple name and the adapter class name that AdManager instantiates. Returns
 * null when the string is null or empty, or when any parsing step throws.
 */
package com.jaltevia.ad.core;

import android.content.Context;
import android.text.TextUtils;

import com.jaltevia.ad.core.bean.InfoBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.StringTables;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigLoader {
    public static ArrayList<InfoBean> loadAdInfos(Context context) {
        try {
            ArrayList<InfoBean> infoBeans=new ArrayList<>();
            String result = GameHelp.getChannelAd();
            if (result != null && !TextUtils.isEmpty(result)) {
                JSONArray jsonArray = new JSONArray(result);
                int count=jsonArray.length();
                KarmaLog.logMessage("ADCount：",count);
                for (int i = 0; i < count; i++) {
                    InfoBean infoBean=new InfoBean();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Both keys are required; a missing one throws, and the whole load then
                    // returns null rather than a partial list.
                    String adSimpleName=jsonObject.getString(StringTables.strings[132]);
                    infoBean.setAdSimpleName(adSimpleName);
                    String adClassName=jsonObject.getString(StringTables.strings[133]);
                    infoBean.setAdClassName(adClassName);
                    infoBeans.add(infoBean);
                }
                return infoBeans;
            }
        } catch (Exception e) {
            KarmaLog.logException("AdUtils-getAdChannelChilds:" + e.toString());
        }
        return null;
    }
}
