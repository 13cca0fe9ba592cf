/*
 * Sends an unbind request on a background thread and turns the reply into UserManager success or
 * failure callbacks. unbind gathers values from JniInterface, GameHelp and a stored preference,
 * together with the binding type and open ID, into a JSON object. It posts that object encrypted
 * to the user server, tags the reply with the binding type and passes it to handleLoginResult.
 * handleLoginResult reads an outer code and a nested business code, and only when both are 200
 * does it report success and clear the stored ID for that binding type. All other outcomes it sees
 * are reported as failures.
 */
package com.jaltevia.user.login;

import android.app.Activity;

import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.StringTables;
import com.jaltevia.user.manager.PluginManager;
import com.jaltevia.user.manager.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginTask {
    /**
     * Returns at once and does the work on a new thread, so callbacks from handleLoginResult
     * arrive off the calling thread. With no current activity the request is skipped and failure
     * code 400 is reported.
     */
    public static void unbind(final String oldType, final String openID) {
        System.out.println("Acmeplay开始解绑");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    if (activity == null) {
                        handleLoginResult(null);
                        return;
                    }
                    String unbindUrl = GameHelp.getUserUrl() + StringTables.interfaces[18];
                    String launchId = GameHelp.getLaunchId();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(StringTables.strings[37], JniInterface.getInstance().getCId());
                    jsonObject.put(StringTables.strings[38], JniInterface.getInstance().getCSt());
                    jsonObject.put(StringTables.strings[31], GameHelp.getAppId(PluginManager.getInstance().getActivity()));
                    jsonObject.put(StringTables.strings[45], launchId);
                    jsonObject.put(StringTables.strings[18], GameHelp.getCountryName());
                    jsonObject.put(StringTables.strings[56], oldType);
                    jsonObject.put(StringTables.strings[60], openID);
                    jsonObject.put(StringTables.strings[102], GameUtils.getDefaultPref(PluginManager.getInstance().getActivity(), StringTables.strings[12]));
                    jsonObject.put(StringTables.strings[41], GameHelp.getCpId(activity));
                    String channel = GameHelp.getChannelId(activity);
                    jsonObject.put(StringTables.strings[36], channel);
                    JSONObject response = ConnectionNet.postEncrypted(unbindUrl, jsonObject, PluginManager.getInstance().getActivity());
                    // 结果中带上解绑类型，供回调处理
                    response.put(StringTables.strings[56], oldType);
                    handleLoginResult(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handleLoginResult(null);
                }
            }
        }.start();
    }

    /**
     * A null reply gives failure 400 with a fixed message. Otherwise the outer code must be 200,
     * and its data field must parse as JSON that carries business code 200; a missing business
     * code reads as 0 and fails.
     */
    public static void handleLoginResult(JSONObject response) {
        UserManager manager = UserManager.getInstance();
        if (response != null) {
            int retCode = response.optInt(StringTables.strings[26]);
            String retData = response.optString(StringTables.strings[27]);
            if (retCode == 200){
                try {
                    JSONObject body = new JSONObject(retData);
                    int retBusiCode = body.optInt(StringTables.strings[213], 0);
                    String retBusiData = body.optString(StringTables.strings[214], "");
                    if (retBusiCode == 200) {
                        // notifyUnbindSuccess runs before the binding is cleared. An oldType matching
                        // neither constant clears nothing.
                        manager.notifyUnbindSuccess();
                        String oldType =  response.optString(StringTables.strings[56], "");
                        if(oldType.equals(StringTables.strings[73])){
                            manager.setGoogleId("");
                        }else if(oldType.equals(StringTables.strings[131])){
                            manager.setFacebookId("");
                        }
                    } else {
                        manager.notifyUnbindFailed(retBusiCode, retBusiData);
                    }
                } catch (JSONException e) {
                    manager.notifyUnbindFailed(retCode, retData);
                    KarmaLog.logException("LoginUtils-TaskGuestLogin" + e.toString());
                }
            }else {
                manager.notifyUnbindFailed(retCode, retData);
            }
        } else {
            manager.notifyUnbindFailed(400, StringTables.strings[24]);
        }
    }

}
