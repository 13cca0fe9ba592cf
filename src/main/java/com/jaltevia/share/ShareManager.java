/*
 * Keeps a process-wide registry of share providers keyed by an integer channel id and forwards
 * setup, lifecycle and share calls to them. initApplication must run first: it fills the registry
 * through initChannels, which adds the FaceBookShare provider under key 0 only when that class can
 * be loaded. Every other method works on whatever the registry then holds; before initialization
 * the lifecycle calls only log, and shareURL reports failure code 400 to the callback.
 */
package com.jaltevia.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.callback.ShareCB;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaLog;

import java.util.HashMap;
import java.util.Map;

public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();
    /**
     * Static and null until initChannels; afterwards the map exists even if no provider loaded,
     * and calls then reach no channel.
     */
    private static Map<Integer, ShareChannel> channels = null;
    private static String TAG = "分享SDK";

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    private ShareManager() {
    }

    public void initChannels(Context context) {
        if (channels == null) {
            channels = new HashMap<>();
        }
        // Clearing makes a repeated initChannels replace the providers instead of keeping old
        // instances beside new ones.
        channels.clear();
        try {
            System.out.println("检查ShareSDK lei:" + "com.jaltevia.share.facebook.FaceBookShare");
            // The class is instantiated by reflection through its no-argument constructor; any
            // failure is logged and leaves the map empty.
            if (GameUtils.loadClass("com.jaltevia.share.facebook.FaceBookShare") != null) {
                channels.put(0, (ShareChannel) Class.forName("com.jaltevia.share.facebook.FaceBookShare").newInstance());
            }
        } catch (Exception e) {
            KarmaLog.logException("ShareSDK-initImplementChilds:" + e.toString());
        }
    }

    public void initShareSDK(Activity activity) {
        Map<Integer, ShareChannel> map = channels;
        if (map != null) {
            for (Map.Entry<Integer, ShareChannel> entry : map.entrySet()) {
                entry.getValue().initShareSDK(activity);
            }
            return;
        }
        KarmaLog.logMessage(TAG, "Exception：channelList为null");
    }

    public void initApplication(Context context, Application application) {
        initChannels(context);
        Map<Integer, ShareChannel> map = channels;
        if (map != null) {
            for (Map.Entry<Integer, ShareChannel> entry : map.entrySet()) {
                entry.getValue().initApplication(context, application);
            }
            return;
        }
        KarmaLog.logMessage(TAG, "Exception：channelList为null");
    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        Map<Integer, ShareChannel> map = channels;
        if (map != null) {
            for (Map.Entry<Integer, ShareChannel> entry : map.entrySet()) {
                entry.getValue().onActivityResult(context, requestCode, resultCode, data);
            }
            return;
        }
        KarmaLog.logMessage(TAG, "Exception：channelList为null");
    }

    public void onPause(Activity context) {
        Map<Integer, ShareChannel> map = channels;
        if (map != null) {
            for (Map.Entry<Integer, ShareChannel> entry : map.entrySet()) {
                entry.getValue().onPause(context);
            }
            return;
        }
        KarmaLog.logMessage(TAG, "Exception：channelList为null");
    }

    public void onResume(Activity context) {
        Map<Integer, ShareChannel> map = channels;
        if (map != null) {
            for (Map.Entry<Integer, ShareChannel> entry : map.entrySet()) {
                entry.getValue().onResume(context);
            }
            return;
        }
        KarmaLog.logMessage(TAG, "Exception：channelList为null");
    }

    public void shareURL(Activity context, int shareType, String url, ShareCB shareCB) {
        Map<Integer, ShareChannel> map = channels;
        if (map == null) {
            shareCB.onFail(400, "not found share class");
            return;
        }
        // Share types 0 and 1 both go to channel 0 with the type passed through, and an empty map
        // gives failure 400. Any other type returns without calling shareCB at all.
        switch (shareType) {
            case 0:
            case 1:
                ShareChannel channel = map.get(0);
                if (channel != null) {
                    channel.shareURL(context, shareType, url, shareCB);
                    return;
                } else {
                    shareCB.onFail(400, "not found share class");
                    return;
                }
            default:
                return;
        }
    }
}
