/*
 * Contract for the SDK's two operations, initialization and event reporting. The four-argument
 * dtSDKTrackEvent adds a listener for the outcome, and the three-argument form takes none.
 */
package com.lanrato.riversdk.dt.api;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.dt.listener.ConversationListener;
import com.lanrato.riversdk.dt.listener.TrackEventListener;

/**
 * DT对外接口
 */
public interface DTApi {

    /**
     * 初始化DT SDK
     *
     * @param context  activity或application的context对象
     * @param initData 初始化参数及配置
     * @param listener 初始化回调处理
     */
    void dtSDKInit(Context context, Bundle initData, ConversationListener listener);

    /*
        事件上报
     */
    void dtSDKTrackEvent(Context context, String eventName, Bundle eventValue);

    void dtSDKTrackEvent(Context context, String eventName, Bundle eventValue, TrackEventListener listener);
}
