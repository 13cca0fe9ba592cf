/*
 * Contract for one event's handler, given the context, current server URLs, event name, data and
 * an optional listener.
 */
package com.lanrato.riversdk.dt.track;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.dt.endpoint.ServerUrls;
import com.lanrato.riversdk.dt.listener.TrackEventListener;

public interface TrackService {

    void track(Context context, ServerUrls urlInfos, String eventName, Bundle data, TrackEventListener listener);
}
