/*
 * Base class for every plugin that GsDistributor loads by class name, so a subclass needs a
 * no-argument constructor. initSDK runs once, right after construction, inside initPlugins. Each
 * dispatch method in GsDistributor then calls the matching method here. Only the two
 * UploadDataBean event methods have empty defaults; all the others are abstract and every subclass
 * must implement them.
 */
package com.jaltevia.gsdistribute;

import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.gs.bean.GSBean;

public abstract class  GsPlugin {

    public void sendGameEvent(Context context, UploadDataBean data) {}

    public void sendSdkInnerEvent(Context context, UploadDataBean data) {}

    public abstract void createRole(Context context, GSBean data);

    public abstract void exit(Context context, GSBean data);

    /**
     * Called once per initPlugins call, after the plugin is already in the dispatch list, so later
     * events still arrive even if this throws.
     */
    public abstract void initSDK(Context context, GSBean data);

    public abstract void levelUp(Context context, GSBean data);

    public abstract void loginGame(Context context, GSBean data);

    public abstract void logout(Context context, GSBean data);

    public abstract void moneyChange(Context context, GSBean data);

    public abstract void registAccount(Context context, GSBean data);


    /**
     * Receives the activity result's request code and intent together with a separate GSBean.
     */
    public abstract void onActivityResult(Context context, int requestCode, Intent data, GSBean gsBean);

    public abstract void onCreate(Context context, GSBean data);

    public abstract void onDestroy(Context context, GSBean data);

    public abstract void onNewIntent(Context context, GSBean data);

    public abstract void onPause(Context context, GSBean data);

    public abstract void onRestart(Context context, GSBean data);

    public abstract void onResume(Context context, GSBean data);

    public abstract void onStart(Context context, GSBean data);

    public abstract void onStop(Context context, GSBean data);

    public abstract void pay(Context context, GSBean data);

    /**
     * 触发多SDK 场景完成事件
     */
    public abstract void sceneComplete(Context context, GSBean data);


    /**
     * 触发多SDK 自定义事件
     */
    public abstract void userDefinedEvent(Context context, GSBean data);

}
