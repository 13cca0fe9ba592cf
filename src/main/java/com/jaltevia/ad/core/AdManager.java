/*
 * Holds the ad SDK adapters named in configuration and fans each call out to them. initApplication
 * must run first: it loads InfoBean entries, instantiates each class by reflection into the
 * channel list, and calls initApplication on every channel created; until then channels is null
 * and the other methods only log. Lifecycle, event and token calls go to every channel, each
 * wrapped so one failing adapter does not stop the rest. loadAd, showAd and isAdValid pick
 * channels by a numeric type matched against class names.
 */
package com.jaltevia.ad.core;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.ad.core.bean.InfoBean;
import com.jaltevia.callback.ADCB;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class AdManager {
    /**
     * Eagerly created singleton; the private constructor keeps getInstance the only access.
     */
    private static final AdManager instance = new AdManager();
    /**
     * Null until initApplication runs; afterwards a list, possibly empty, in configuration order,
     * which is the order every fan-out call follows.
     */
    private ArrayList<AdChannel> channels;
    private String tag="广告SDK";

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Parsed configuration kept from the last initApplication call; null if loading failed.
     */
    private ArrayList<InfoBean> infoBeans;

    /**
     * Returns true whenever the channel list exists, even if it is empty or some adapters threw
     * during initialisation; false only before initApplication.
     */
    public boolean initAdSdk(Activity activity) {
        if (channels != null) {
            for (AdChannel channel : channels) {
                try {
                    channel.initAdSDK(activity);
                } catch (Exception e) {
                    KarmaLog.logException("ADSDK-initAdSDK:" + e.toString());
                }
            }
            return true;
        }
        KarmaLog.logMessage(tag,"Exception："+"channelList为null");
        return false;
    }

    public void initApplication(Context context) {
        infoBeans = AdConfigLoader.loadAdInfos(context);
        // The list is created before the config check, so if loading fails it stays empty rather
        // than null and later calls do nothing.
        channels = new ArrayList<>();
        if (infoBeans != null) {
            for (InfoBean infoBean : infoBeans) {
                try {
                    String adClassName = infoBean.getAdClassName();
                    // Mopub adapters are obtained through their static getInstance method, so the
                    // manager shares that instance; other classes are built with a public no-arg
                    // constructor. A class that is missing, is not an AdChannel or fails to
                    // construct is logged and skipped.
                    if(adClassName.contains("com.jaltevia.ad.imply.Mopub")){
                        Class clazz = GameUtils.loadClass(adClassName);
                        if (clazz != null){
                            Method methodGetInstance = clazz.getMethod("getInstance");
                            if (methodGetInstance != null){
                                AdChannel adChannel = (AdChannel) methodGetInstance.invoke(null);
                                channels.add(adChannel);
                            }
                        }
                    }else {
                        // Class.forName uses this class's loader, while Mopub classes go through
                        // GameUtils.loadClass.
                        AdChannel channel = (AdChannel) Class.forName(adClassName).newInstance();
                        channels.add(channel);
                    }
                } catch (InstantiationException e) {
                    KarmaLog.logException("ADSDK-initApplication:" + e.toString());
                } catch (IllegalAccessException e) {
                    KarmaLog.logException("ADSDK-initApplication:" + e.toString());
                } catch (ClassNotFoundException e) {
                    KarmaLog.logException("ADSDK-initApplication:" + e.toString());
                } catch (Exception e) {
                    KarmaLog.logException("ADSDK-initApplication:" + e.toString());
                }
            }
        } else {
            KarmaLog.logMessage(tag,"Exception："+"initApplication>adChilds为null");
            return;
        }
        // This second pass runs only over channels that were created; a throw from one adapter's
        // initApplication is logged and the rest still run.
        if (channels != null) {
            for (AdChannel channel : channels) {
                try {
                    channel.initApplication(context);
                } catch (Exception e) {
                    KarmaLog.logException("ADSDK-initApplication:" + e.toString());
                }
            }
        }
    }

    /**
     * Each lifecycle forwarder has the same shape: call every channel in order, log and continue
     * on any exception, and only log when initApplication has not run.
     */
    public void onCreate(Activity activity) {
        if (channels != null) {
            for (AdChannel channel : channels) {
                try {
                    channel.onCreate(activity);
                } catch (Exception e) {
                    KarmaLog.logException("ADSDK-onCreate:" + e.toString());
                }
            }
        } else {
            KarmaLog.logMessage(tag,"Exception："+"onCreate>:channelList为null");
        }
    }

    public void onDestroy(Activity activity) {
        if (channels != null) {
            for (AdChannel channel : channels) {
                try {
                    channel.onDestroy(activity);
                } catch (Exception e) {
                    KarmaLog.logException("ADSDK-onDestroy:" + e.toString());
                }
            }
        } else {
            KarmaLog.logMessage(tag,"Exception："+"onDestroy>channelList为null");
        }
    }


    public void onPause(Activity activity) {
        if (channels != null) {
            for (AdChannel channel : channels) {
                try {
                    channel.onPause(activity);
                } catch (Exception e) {
                    KarmaLog.logException("ADSDK-onPause:" + e.toString());
                }
            }
        } else {
            KarmaLog.logMessage(tag,"Exception："+"onPause:channelList为null");
        }
    }


    public void onResume(Activity activity) {
        if (channels != null) {
            for (AdChannel channel : channels) {
                try {
                    channel.onResume(activity);
                } catch (Exception e) {
                    KarmaLog.logException("ADSDK-onResume:" + e.toString());
                }
            }
        } else {
            KarmaLog.logMessage(tag,"Exception："+"onResume:channelList为null");
        }
    }

    public void onStart(Activity activity) {
        if (channels != null) {
            for (AdChannel channel : channels) {
                try {
                    channel.onStart(activity);
                } catch (Exception e) {
                    KarmaLog.logException("ADSDK-onStart:" + e.toString());
                }
            }
        } else {
            KarmaLog.logMessage(tag,"Exception："+"onStart:channelList为null");
        }
    }

    public void onStop(Activity activity) {
        if (channels != null) {
            for (AdChannel channel : channels) {
                try {
                    channel.onStop(activity);
                } catch (Exception e) {
                    KarmaLog.logException("ADSDK-onStop:" + e.toString());
                }
            }
        } else {
            KarmaLog.logMessage(tag,"Exception："+"onStop>channelList为null");
        }
    }

    /**
     * With a null eventBean the log line throws, so every channel's pass ends in a logged
     * exception.
     */
    public void trackEvent(EventBean eventBean) {
        if (channels != null) {
            for (AdChannel channel : channels) {
                try {
                    channel.trackEvent(eventBean);
                    // Logged once per channel whose trackEvent did not throw.
                    KarmaLog.logMessage(tag,"trackEvent>"+eventBean.getEventName());
                } catch (Exception e) {
                    KarmaLog.logException("ADSDK-trackEvent:" + e.toString());
                }
            }
        } else {
            KarmaLog.logMessage(tag,"Exception："+"channelList为null");
        }
    }

    /**
     * type selects the channel by a substring of its class: 0 for Admob, 1 for FacebookAD, 3 for
     * Mopub; other values reach no channel. Every matching channel is called, so two adapters
     * whose names share a substring both load.
     */
    public void loadAd(Activity activity, ADCB cb, String adName, int type, int where) {
        if (channels != null) {
            for (AdChannel channel : channels) {
                try {
                    // Class.toString gives "class " plus the fully qualified name, so the
                    // substring can match anywhere in the package or simple name; for example,
                    // type 3 with a class whose name contains Mopub passes the third check.
                    String className = channel.getClass().toString();
                    if (className.contains("FacebookAD")) {
                        if (type == 1){
                            channel.loadAd(activity, cb,adName,where);
                        }
                    }
                    if (className.contains("Admob")) {
                        if (type == 0){
                            channel.loadAd(activity, cb,adName,where);
                        }
                    }
                    if(className.contains("Mopub")){
                        if(type == 3){
                            channel.loadAd(activity, cb,adName,where);
                        }
                    }
                } catch (Exception e) {
                    KarmaLog.logException("ADSDK-loadAd:" + e.toString());
                }
            }
        } else {
            KarmaLog.logMessage(tag,"Exception channelList null");
        }
    }

    /**
     * Uses the same type-to-name mapping as loadAd and calls showAd on each match.
     */
    public void showAd(int type, String adName) {
        if (channels != null) {
            for (AdChannel channel : channels) {
                try {
                    String className = channel.getClass().toString();
                    if (className.contains("FacebookAD")) {
                        if (type == 1){
                            channel.showAd(adName);
                        }
                    }
                    if (className.contains("Admob")) {
                        if (type == 0){
                            channel.showAd(adName);
                        }
                    }
                    if(className.contains("Mopub")){
                        if(type == 3){
                            channel.showAd(adName);
                        }
                    }
                } catch (Exception e) {
                    KarmaLog.logException("ADSDK-showAd:" + e.toString());
                }
            }
        } else {
            KarmaLog.logMessage(tag,"Exception channelList null");
        }
    }

    /**
     * Returns the answer of the first channel in list order that matches type; a channel that
     * throws is logged and the search moves to the next one.
     */
    public boolean isAdValid(int type, String adName) {
        if (channels != null) {
            for (AdChannel channel : channels) {
                try {
                    String className = channel.getClass().toString();
                    if (className.contains("FacebookAD")) {
                        if (type == 1){
                            return channel.isAdValid(adName);
                        }
                    }
                    if (className.contains("Admob")) {
                        if (type == 0){
                            return channel.isAdValid(adName);
                        }
                    }
                    if(className.contains("Mopub")){
                        if(type == 3){
                            return channel.isAdValid(adName);
                        }
                    }
                } catch (Exception e) {
                    KarmaLog.logException("ADSDK-isAdValid:" + e.toString());
                }
            }
        } else {
            KarmaLog.logMessage(tag,"Exception channelList null");
        }
        // Reached when the list is null, empty or has no channel for type.
        return false;
    }

    /**
     * Passed to every channel regardless of type; channels that keep the default ignore it.
     */
    public void trackEventByToken(String token) {
        if (channels != null) {
            for (AdChannel channel : channels) {
                try {
                    channel.trackEventByToken(token);
                } catch (Exception e) {
                    KarmaLog.logException("ADSDK-trackEventByToken:" + e.toString());
                }
            }
        } else {
            KarmaLog.logMessage(tag,"Exception channelList null");
        }
    }
}
