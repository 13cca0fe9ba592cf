/*
 * Loads the plugin classes listed in a JSON configuration from GameHelp and sends each game and
 * lifecycle event to every plugin. initPlugins reflectively creates each listed class as a
 * GsPlugin and calls its initSDK. It must run before any dispatch, because an empty list makes
 * every dispatch do nothing. Every dispatch method calls the matching GsPlugin method on each
 * plugin in the order the configuration lists them. The list is a public field, so other code can
 * read or change it.
 */
package com.jaltevia.gsdistribute;

import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.StringTables;
import com.jaltevia.gs.bean.GSBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GsDistributor {


    /**
     * Holds plugins in configuration order; a plugin stays here even when its initSDK threw, since
     * it is added first.
     */
    public List<GsPlugin> plugins = new ArrayList<GsPlugin>();


    /**
     * 初始化gsdistribute
     */
    public void initPlugins(Context context, GSBean data){

        // Clearing first means a second initPlugins call replaces the plugins instead of adding
        // duplicates.
        plugins.clear();

        //读取gs配置
        String impl = loadChannelConfig(context);

        if (impl != null) {
            try {
                // Expected format: a JSON array of objects, each naming a class under the key
                // StringTables.strings[178]. If the text is not a JSON array, the outer catch logs
                // the error and no plugins load.
                JSONArray array = new JSONArray(impl);
                for (int i = 0; i < array.length(); i++) {
                    // An entry that fails is logged and skipped; the entries after it still load.
                    try {
                        JSONObject jo = array.getJSONObject(i);
                        String clsName = jo.getString(StringTables.strings[178]);
                        Class clazz = Class.forName(clsName);
                        // The class needs a no-argument constructor that newInstance can call, and
                        // it must extend GsPlugin, or the cast throws. Either failure skips only
                        // this entry.
                        GsPlugin plugin = (GsPlugin) clazz.newInstance();
                        // Adding before initSDK keeps the plugin in the list even when initSDK
                        // throws. With three entries where the second's initSDK fails, all three
                        // still receive dispatches.
                        plugins.add(plugin);
                        plugin.initSDK(context, data);
                    } catch (Exception e) {
                        KarmaLog.logException("GSDistribute-GsInit:"
                                + e.toString());
                    }
                }
            } catch (Exception e) {
                KarmaLog.logException("GSDistribute-GsInit:"
                        + e.toString());
            }
        }

    }

    /**
     * 读取通道配置信息, 为空时返回 null
     */
    private String loadChannelConfig(Context context) {
        // A null config, an empty config and an exception all return null, which initPlugins
        // handles by loading no plugins.
        String config = null;
        try {
            config = GameHelp.getGsImplConfig();
            if(config==null){
                return null;
            }
            if(config.isEmpty()){
                return null;
            }
        } catch (Exception ex) {
            KarmaLog.logException("GSDistribute-initChannelImpl:" + ex.toString());
            return null;
        }
        return config;
    }


    /**
     * No dispatch method here catches exceptions; a plugin that throws stops the loop for the
     * plugins after it and passes the exception to the caller.
     */
    public void dispatchCreateRole(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.createRole(context, data);
        }
    }


    public void dispatchExit(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.exit(context, data);
        }
    }


    public void dispatchLevelUp(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.levelUp(context, data);
        }
    }


    public void dispatchLoginGame(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.loginGame(context, data);
        }
    }


    public void dispatchLogout(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.logout(context, data);
        }
    }


    public void dispatchMoneyChange(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.moneyChange(context, data);
        }
    }


    /**
     * The request code and intent are passed to every plugin unchanged, along with the separate
     * GSBean.
     */
    public void dispatchActivityResult(Context context, int requestCode, Intent data, GSBean gsBean) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.onActivityResult(context, requestCode, data, gsBean);
        }
    }


    public void dispatchCreate(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.onCreate(context, data);
        }
    }


    public void dispatchDestroy(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.onDestroy(context, data);
        }
    }


    public void dispatchNewIntent(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.onNewIntent(context, data);
        }
    }


    public void dispatchPause(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.onPause(context, data);
        }
    }


    public void dispatchRestart(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.onRestart(context, data);
        }
    }


    public void dispatchResume(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.onResume(context, data);
        }
    }


    public void dispatchStart(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.onStart(context, data);
        }
    }


    public void dispatchStop(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.onStop(context, data);
        }
    }


    public void dispatchPay(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.pay(context, data);
        }
    }


    /**
     * 触发多SDK 场景完成事件
     */
    public void dispatchSceneComplete(final Context context, GSBean data) {
        // Logs the plugin count before dispatching, which shows whether initPlugins loaded
        // anything.
        KarmaLog.logMessage("gsdistribute :gssize:", plugins.size());
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.sceneComplete(context, data);
        }
    }

    /**
     * 触发多SDK 自定义事件
     */
    public void dispatchUserDefinedEvent(final Context context, GSBean data) {
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.userDefinedEvent(context, data);
        }
    }

    /**
     * 触发多SDK 游戏事件
     */
    public void dispatchGameEvent(final Context context, UploadDataBean data) {
        // GsPlugin gives sendGameEvent an empty default body, so plugins that do not override it
        // ignore these events.
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.sendGameEvent(context, data);
        }
    }

    /**
     * 触发多SDK SDK内部事件
     */
    public void dispatchSdkInnerEvent(final Context context, UploadDataBean data) {
        // sendSdkInnerEvent also has an empty default body in GsPlugin.
        for (int i = 0; i < plugins.size(); i++) {
            GsPlugin plugin = plugins.get(i);
            plugin.sendSdkInnerEvent(context, data);
        }
    }



}
