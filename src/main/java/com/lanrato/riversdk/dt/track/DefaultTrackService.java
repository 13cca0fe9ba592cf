/*
 * Service registered under TrackServicesManager's 'dt_default' key, the one chosen for every event
 * name without a dedicated service. It identifies itself as DefaultTrackService.
 */
package com.lanrato.riversdk.dt.track;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.dt.endpoint.ServerUrls;
import com.lanrato.riversdk.dt.listener.TrackEventListener;

public class DefaultTrackService extends BaseTrackService {

    private static final String logTag = "DefaultTrackService";

    @Override
    protected String getServiceName() {

        return "DefaultTrackService";
    }

    @Override
    public void track(Context context, ServerUrls urlInfos, String eventName, Bundle data, TrackEventListener listener) {

    }

}
