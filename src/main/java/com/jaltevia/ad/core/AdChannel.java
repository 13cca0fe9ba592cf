/*
 * Base type for one ad SDK adapter: AdManager creates subclasses from configuration and forwards
 * lifecycle, event, purchase and ad calls to them. The four lifecycle hooks are abstract; every
 * other method is a no-op by default.
 */
package com.jaltevia.ad.core;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.callback.ADCB;

public abstract class AdChannel {
    public  abstract  void initAdSDK(Activity activity);
    public  abstract  void onResume(Activity activity);
    public  abstract  void onPause(Activity activity);
    public  abstract  void onCreate(Activity activity);
    public void onDestroy(Activity activity){}
    public void onStart(Activity activity){}
    public void onStop(Activity activity){}

    public void trackEvent(EventBean eventBean){}
    public void buy(String orderNumber, double price, String currency){}

    public void loadAd(Activity activity,ADCB cb,String name,int where){}
    public void showAd(String name){}
    /**
     * Channels that do not override this report no valid ad.
     */
    public boolean isAdValid(String name){return false;}
    public void trackEventByToken(String token){}
    public void firstOpenApp(){}
    public void initApplication(Context context){}
}
