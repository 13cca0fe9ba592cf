/*
 * Routes each tracked event to a service chosen by its name. A fixed map ties 'dt_install',
 * 'dt_login', 'dt_enter_server' and 'dt_purchase' to their services, and any other name goes to
 * the default service. trackEvent looks up the current ServerUrls and hands them, with the
 * caller's arguments, to that service's track.
 */
package com.lanrato.riversdk.dt.track;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.annotation.thread.AsyncRun;
import com.lanrato.riversdk.dt.endpoint.ServerUrls;
import com.lanrato.riversdk.dt.listener.TrackEventListener;
import com.lanrato.riversdk.dt.model.DTEventType;
import com.lanrato.riversdk.dt.model.SdkInformation;
import com.lanrato.riversdk.dt.track.install.InstallTrackService;
import com.lanrato.riversdk.dt.track.purchase.PurchaseTrackService;
import com.lanrato.riversdk.dt.track.session.EnterServerTrackService;
import com.lanrato.riversdk.dt.track.session.LoginTrackService;

import java.util.HashMap;
import java.util.Map;

public class TrackServicesManager implements DTEventType {

    private static final String TAG = "TrackServicesManager";

    private static volatile TrackServicesManager instance = null;

    // 用于处理未定义事件名称的情况
    private static final String DEFAULT_SERVICE_KEY = "dt_default";

    // 支持的track事件，eventName-service
    protected static final Map<String, TrackService> trackServices = new HashMap<>();

    static {
        // The map is filled once when the class loads. Keys match exactly, so 'DT_LOGIN' does not
        // reach LoginTrackService and falls to the default.
        trackServices.put("dt_install", new InstallTrackService());
        trackServices.put("dt_login", new LoginTrackService());
        trackServices.put("dt_enter_server", new EnterServerTrackService());
        trackServices.put("dt_purchase", new PurchaseTrackService());

        trackServices.put(DEFAULT_SERVICE_KEY, new DefaultTrackService());
    }


    public static TrackServicesManager getInstance() {
        if (instance == null) {
            synchronized (TrackServicesManager.class) {
                if (instance == null) {
                    instance = new TrackServicesManager();
                }
            }
        }
        return instance;
    }

    private TrackServicesManager() {
    }


    @AsyncRun
    public void trackEvent(Context context, String eventName, Bundle data, TrackEventListener listener) {
        // Server URLs are fetched on every call rather than cached, so each event uses whatever
        // SdkInformation holds at that moment.
        ServerUrls urlInfos = SdkInformation.getInstance().getServerUrls();

        TrackService service = getService(eventName);
        service.track(context, urlInfos, eventName, data, listener);
    }


    private TrackService getService(String eventName) {
        // HashMap.get returns null both for unknown names and for a null eventName, so 'dt_logout'
        // and null both get the default service.
        TrackService trackService = trackServices.get(eventName);
        if (trackService == null) {
            return trackServices.get(DEFAULT_SERVICE_KEY);
        }
        return trackService;
    }

}
