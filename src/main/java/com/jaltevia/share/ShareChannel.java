/*
 * Defines the contract each share provider implements for application and activity setup, activity
 * result and pause/resume forwarding, and sharing a URL with a result callback, all called by
 * ShareManager.
 */
package com.jaltevia.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.callback.ShareCB;

public abstract class ShareChannel {
    public abstract void initApplication(Context context, Application application);

    public abstract void initShareSDK(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void shareURL(Activity activity, int shareType, String url, ShareCB shareCB);
}
