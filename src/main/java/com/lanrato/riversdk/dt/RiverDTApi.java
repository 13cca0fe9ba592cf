/*
 * Public entry point of the DT SDK. It is a lazily created singleton that forwards each DTApi call
 * unchanged to a DTApiImpl built in its private constructor, so callers reach that implementation
 * only through getInstance().
 */
package com.lanrato.riversdk.dt;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.dt.api.DTApi;
import com.lanrato.riversdk.dt.api.DTApiImpl;
import com.lanrato.riversdk.dt.listener.ConversationListener;
import com.lanrato.riversdk.dt.listener.TrackEventListener;

public class RiverDTApi implements DTApi {
    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile RiverDTApi instance;
    /**
     * Static, but assigned in the constructor, so it is set as soon as getInstance has created the
     * instance.
     */
    private static DTApi baseApiImpl;

    private RiverDTApi() {
        baseApiImpl = new DTApiImpl();
    }

    public static RiverDTApi getInstance() {
        if (instance == null) {
            synchronized (RiverDTApi.class) {
                if (instance == null) {
                    instance = new RiverDTApi();
                }
            }
        }
        return instance;
    }

    @Override
    public void dtSDKInit(Context context, Bundle data, ConversationListener listener) {
        if (baseApiImpl != null) {
            baseApiImpl.dtSDKInit(context, data, listener);
        }
    }

    @Override
    public void dtSDKTrackEvent(Context context, String eventName, Bundle eventValue) {
        if (baseApiImpl != null) {
            baseApiImpl.dtSDKTrackEvent(context, eventName, eventValue);
        }
    }

    @Override
    public void dtSDKTrackEvent(Context context, String eventName, Bundle eventValue, TrackEventListener listener) {
        if (baseApiImpl != null) {
            baseApiImpl.dtSDKTrackEvent(context, eventName, eventValue, listener);
        }
    }


}
