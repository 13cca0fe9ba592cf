/*
 * Reports SDK and game lifecycle events as analytics records through the gsdistribute plugin
 * hooks. One UploadDataBean per plugin instance is the shared state: initSDK creates it,
 * sendGameEvent replaces it with the caller's bean, and the pause, resume, destroy and inner-event
 * hooks overwrite its event id and log type while reusing its other fields. Every report goes
 * through uploadData, which stamps the time, stores the record in the local database and then
 * hands it to ReportData. Hooks that need the bean do nothing until initSDK or sendGameEvent has
 * set it.
 */
package com.jaltevia.gs.offical;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.gsdistribute.GsPlugin;
import com.jaltevia.gs.bean.GSBean;
import com.jaltevia.gsdistribute.GSReporter;
import com.jaltevia.gsdistribute.ReportData;

import java.util.Map;

public class ImplementClass extends GsPlugin {
    private static String TAG = "KARMAGSNew- ";
    /**
     * Set by each initSDK call, so it holds the context of the latest initialization.
     */
    public static Context context = null;
    /**
     * Created when the class is initialized, so under Android's rules this no-argument Handler is
     * bound to the Looper of that thread; ReportData.upload receives it on every upload.
     */
    private static final Handler handler = new Handler();
    /**
     * The record reused across events; it stays null until initSDK or sendGameEvent, and the
     * lifecycle and inner-event hooks skip their upload while it is null.
     */
    private UploadDataBean bean = null;

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void initSDK(Context context, GSBean params) {
        KarmaLog.logMessage(TAG, "init start!!");
        ImplementClass.context = context;
        // Only the first initSDK builds the bean and reads the game version; a repeated call keeps
        // the existing bean with all its fields and just reports the init event again.
        if (this.bean == null) {
            this.bean = new UploadDataBean(context);
            this.bean.setGameVersion(GameHelp.getVersionName2(context, false));
        }
        this.bean.setEventId("KarmaSDKInit");
        this.bean.setLogType("SDK内部");
        uploadData(context, this.bean);
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void sendGameEvent(Context context, UploadDataBean bean) {
        super.sendGameEvent(context, bean);
        // Stores the caller's own object rather than a copy, so later hooks change and re-upload
        // that same bean.
        this.bean = bean;
        uploadData(context, bean);
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void sendSdkInnerEvent(Context context, UploadDataBean bean) {
        // With no stored bean the inner event is dropped.
        if (this.bean != null) {
            this.bean.setEventId(bean.getEventId());
            this.bean.setLogType(bean.getLogType());
            // Merge the incoming params into the current ones, or take them over if there are none yet
            JsonObject param = this.bean.getParam();
            // Example: stored params {"a":1} and incoming {"a":2,"b":3} give {"a":2,"b":3},
            // because JsonObject.add replaces an existing key. If the stored params are null, the
            // incoming object is taken as is, and it may itself be null.
            if (param != null) {
                JsonObject incomingParam = bean.getParam();
                if (incomingParam != null) {
                    for (Map.Entry<String, JsonElement> entry : incomingParam.entrySet()) {
                        System.out.println(entry.getKey());
                        param.add(entry.getKey(), entry.getValue());
                    }
                }
            } else {
                param = bean.getParam();
            }
            this.bean.setParam(param);
            uploadData(context, this.bean);
        }
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void onPause(Context context, GSBean params) {
        KarmaLog.logMessage(TAG, "onPause");
        if (this.bean != null) {
            this.bean.setEventId("KarmaGoOutGame");
            this.bean.setLogType("SDK内部");
            // Picks up a device id that GSReporter may have received after the bean was built.
            updateDeviceID();
            uploadData(context, this.bean);
        }
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void onResume(Context context, GSBean params) {
        KarmaLog.logMessage(TAG, "onResume");
        if (this.bean != null) {
            this.bean.setEventId("KarmaGoBackGame");
            this.bean.setLogType("SDK内部");
            updateDeviceID();
            uploadData(context, this.bean);
        }
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void onDestroy(Context context, GSBean params) {
        KarmaLog.logMessage(TAG, "onDestroy");
        if (this.bean != null) {
            this.bean.setEventId("KarmaQuitGame");
            this.bean.setLogType("SDK内部");
            updateDeviceID();
            uploadData(context, this.bean);
        }
    }

    private void updateDeviceID() {
        // Keeps the bean's current id while GSReporter has none yet.
        if (!(GSReporter.deviceId == null || this.bean == null)) {
            this.bean.updateDeviceId(GSReporter.deviceId);
        }
    }

    /**
     * Synchronized on this plugin, so one call's time stamp, database insert and upload finish
     * before another call starts; the record is saved locally before the upload is started.
     */
    private synchronized void uploadData(Context context, UploadDataBean bean) {
        bean.updateEventTime();
        KarmaSDK.getInstance().getDatabase(context).insertUploadData(bean);
        ReportData.upload(handler, context, bean);
    }

    /**
     * This hook and every one below it are empty, so these events produce no record from this
     * plugin.
     */
    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void onStart(Context context, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void onNewIntent(Context context, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void onRestart(Context context, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void onStop(Context context, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void registAccount(Context context, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void loginGame(Context context, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void createRole(Context context, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void levelUp(Context context, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void pay(Context context, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void logout(Context context, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void exit(Context context, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void onActivityResult(Context context, int requestCode, Intent data, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void onCreate(Context context, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void moneyChange(Context context, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void sceneComplete(Context context, GSBean params) {
    }

    @Override // com.jaltevia.gsdistribute.GsPlugin
    public void userDefinedEvent(Context context, GSBean params) {
    }
}
