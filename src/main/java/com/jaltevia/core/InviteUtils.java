/*
 * Drives the invite-friend flow against the user server: fetching the player's own invite code and
 * link, and reporting an incoming invite code with its origin value ori. Each request runs on a
 * new background thread and posts a form of shared identity fields. A handle method then unwraps
 * the response's status and body. It calls a notify method that records an analytics event and
 * posts any callback result to the UI thread. A code that arrives before SDK initialisation waits
 * in two static fields while a countdown timer polls for initialisation. Entries saved for ori 1
 * and 2 end in 0; they are rewritten with the ori value once the server answers with an accepted
 * code.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltevia.ad.core.AdManager;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.InviteEventBean;
import com.jaltevia.bean.InviteStatusBean;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.InviteCB;

import java.util.HashMap;

import org.json.JSONObject;

public class InviteUtils {
    /**
     * Runs for at most 60 seconds and ticks every 10 ms. Each tick polls SDK initialisation and,
     * once it holds, saves the pending code and stops. The field is nulled afterwards, so
     * handleInviteStatus no longer starts a timer.
     */
    static CountDownTimer inviteTimer=new CountDownTimer(60*1000,10){
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if(KarmaSDK.getInstance().isbSdkInit()){
                    System.out.println("Jaltevia :invite friend CountDownTimer is cancel");
                    // Only saves the entry; no server report is made on this path. If the stored
                    // context is not an Activity, the cast throws, the catch logs it, and the next
                    // tick tries again.
                    InviteUtils.saveInviteStatus((Activity)KarmaSDK.getInstance().getContext(),new InviteStatusBean(pendingInviteCode,pendingOri));
                    inviteTimer.cancel();
                    inviteTimer=null;
                }
            } catch (Exception e) {
                KarmaLog.logException(e.toString());
            }
        }
        @Override
        public void onFinish() {
            // Logs only: if initialisation never happened within the 60 seconds, the pending code
            // is not saved.
            System.out.println("Jaltevia :invite friend CountDownTimer is finish");
        }
    };
    /**
     * Written by handleInviteStatus and read by the timer. Only the latest code and ori are kept,
     * so a second call before initialisation replaces the first.
     */
    private static String pendingInviteCode="";
    private static int pendingOri=0;
    /**
     * 获取邀请码
     */
    public static void getInviteCode(final Activity activity, final InviteCB inviteCB){
        KarmaLog.logMessage("InviteUtils-", "开始获取邀请码");
        GameUtils.reportEvent(activity,"get_invite_code", "430001", "invite_friend", null);
        new Thread() {
            @Override
            public void run() {
                JSONObject jsonObject= null;
                try {
                    String url=GameHelp.getUserUrl()+"api/v1/invite/getInviteCode.json";
                    HashMap<String, String> params = new HashMap<String, String>();
                    // All three requests in this class send these nine identity fields. The two
                    // report requests add the invite code under the same table entry that the
                    // handlers read as the body's code.
                    params.put(StringTables.strings[37], JniInterface.getInstance().getCId());
                    params.put(StringTables.strings[38], JniInterface.getInstance().getCSt());
                    params.put(StringTables.strings[31], GameHelp.getAppId(activity));
                    params.put(StringTables.strings[45], GameHelp.getLaunchId());
                    params.put(StringTables.strings[18], GameHelp.getCountryName());
                    params.put(StringTables.strings[41], GameHelp.getCpId(activity));
                    params.put(StringTables.strings[102], GameUtils.getDefaultPref(activity, StringTables.strings[12]));
                    params.put(StringTables.strings[21], KarmaSDK.mDataBean.getUserId());
                    params.put(StringTables.strings[36], GameHelp.getChannelId(activity));
                    // Blocks this background thread until the post returns.
                    jsonObject = ConnectionNet.postForm(url, params,activity);
                    handleInviteCodeResponse(jsonObject,inviteCB,activity);
                } catch (Exception e) {
                    handleInviteCodeResponse(null,inviteCB,activity);
                    KarmaLog.logException("InviteUtils-getInviteCode:" + e.toString());
                }
            }
        }.start();
    }
    /**
     * The outer object holds the transport status and the body text. The body is parsed again as
     * JSON with its own code, message and data. Success needs both codes to be 200. A non-200
     * transport status is passed on with the raw body as the message. A body that fails to parse,
     * or a success without data, maps to 400.
     */
    public static void handleInviteCodeResponse(JSONObject jsonObject,InviteCB cb,Activity activity){
        if (jsonObject != null) {
            // optInt gives 0 when the field is absent, so a response without a status reaches
            // onFailed as code 0, with the raw body as the message.
            int httpCode = jsonObject.optInt(StringTables.strings[26]);
            String httpMsg = jsonObject.optString(StringTables.strings[27]);
            if (httpCode == 200) {// 请求成功
                try {
                    JSONObject respdata = new JSONObject(httpMsg);
                    // A body without its own code defaults to 0 and fails with that 0 and the
                    // body's message, or an empty string.
                    int code = respdata.optInt(StringTables.strings[213], 0);
                    String msg = respdata.optString(StringTables.strings[214], "");
                    String data = respdata.optString(StringTables.strings[157], "");
                    if (code == 200) {// 获取成功
                        // data is read as text, so a nested object arrives as JSON text and is
                        // parsed once more below.
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject object = new JSONObject(data);
                            // Missing fields become empty strings and still count as success.
                            String inviteUrl=object.optString("inviteUrl","");
                            String inviteCode=object.optString("inviteCode","");
                            notifyInviteCodeResult(cb,activity,true,inviteCode,inviteUrl,0,null);
                        } else {
                            notifyInviteCodeResult(cb,activity,false,null,null,400,StringTables.strings[24]);
                        }
                    } else {
                        notifyInviteCodeResult(cb,activity,false,null,null,code,msg);
                    }
                } catch (Exception e) {
                    notifyInviteCodeResult(cb,activity,false,null,null,400,StringTables.strings[24]);
                }
            } else {
                notifyInviteCodeResult(cb,activity,false,null,null,httpCode,httpMsg);
            }
        } else {  //服务端错误
            notifyInviteCodeResult(cb,activity,false,null,null,400,StringTables.strings[24]);
        }
    }
    /**
     * Records the result event on the calling thread before posting to the UI thread; on failure
     * the event carries a null invite code. Both the callback and the activity must be non-null
     * here, unlike the check flow, where the callback is optional.
     */
    private static void notifyInviteCodeResult(final InviteCB cb, final Activity activity, final boolean success, final String inviteCode, final String inviteUrl, final int errorCode, final String errorMsg){
       if(success){
           // The success event carries a fixed 200 and Success, not the server's own code and
           // message.
           InviteEventBean upEntity=new InviteEventBean(inviteCode,"200","Success",null);
           GameUtils.reportEvent(activity,"get_invite_code_res","430002", "invite_friend", new Gson().toJson(upEntity));
       }else{
           InviteEventBean upEntity=new InviteEventBean(inviteCode,String.valueOf(errorCode),errorMsg,null);
           GameUtils.reportEvent(activity,"get_invite_code_res","430002", "invite_friend", new Gson().toJson(upEntity));
       }
       activity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               if (success) {
                   cb.onSuccess(inviteCode, inviteUrl);
               } else {
                   cb.onFailed(errorCode, errorMsg);
               }
           }
       });
    }

    /**
     * 上报邀请码
     */
    public static void reportInviteCode(final Activity activity, final String inviteCode, final int ori){
        KarmaLog.logMessage("InviteUtils-", "开始上报邀请码");
        InviteEventBean upEntity=new InviteEventBean(inviteCode,null,null,String.valueOf(ori));
        GameUtils.reportEvent(activity,"check_invite_code","430003", "invite_friend", new Gson().toJson(upEntity));
        new Thread() {
            @Override
            public void run() {
                JSONObject jsonObject= null;
                try {
                    String url = GameHelp.getUserUrl() + "api/v1/invite/reportInviteInfo.json";
                    HashMap<String, String> params=new HashMap<>();
                    params.put(StringTables.strings[37], JniInterface.getInstance().getCId());
                    params.put(StringTables.strings[38], JniInterface.getInstance().getCSt());
                    params.put(StringTables.strings[31], GameHelp.getAppId(activity));
                    params.put(StringTables.strings[45], GameHelp.getLaunchId());
                    params.put(StringTables.strings[18], GameHelp.getCountryName());
                    params.put(StringTables.strings[41], GameHelp.getCpId(activity));
                    params.put(StringTables.strings[102], GameUtils.getDefaultPref(activity, StringTables.strings[12]));
                    params.put(StringTables.strings[21], KarmaSDK.mDataBean.getUserId());
                    params.put(StringTables.strings[213],inviteCode);
                    params.put(StringTables.strings[36], GameHelp.getChannelId(activity));
                    jsonObject= ConnectionNet.postForm(url,params,activity);
                    // A failure on this path reaches only the result event, since there is no
                    // callback.
                    handleCheckInviteResponse(jsonObject,null,activity,inviteCode,ori);
                } catch (Exception e) {
                    KarmaLog.logException("InviteUtils-checkInviteCode:" + e.toString());
                    notifyCheckInviteResult(activity,false,400,StringTables.strings[24],null,inviteCode,ori);
                }
            }
        }.start();
    }

    /**
     * 校验邀请码
     */
    public static void checkInviteCode(final Activity activity, final String inviteCode, final CheckInviteCB cb){
        KarmaLog.logMessage("InviteUtils-", "开始校验邀请码");
        InviteEventBean upEntity=new InviteEventBean(inviteCode,null,null,String.valueOf(3));
        GameUtils.reportEvent(activity,"check_invite_code","430003", "invite_friend", new Gson().toJson(upEntity));
        new Thread() {
            @Override
            public void run() {
                JSONObject jsonObject= null;
                try {
                    String url = GameHelp.getUserUrl() + "api/v1/invite/reportInviteInfo.json";
                    HashMap<String, String> params=new HashMap<>();
                    params.put(StringTables.strings[37], JniInterface.getInstance().getCId());
                    params.put(StringTables.strings[38], JniInterface.getInstance().getCSt());
                    params.put(StringTables.strings[31], GameHelp.getAppId(activity));
                    params.put(StringTables.strings[45], GameHelp.getLaunchId());
                    params.put(StringTables.strings[18], GameHelp.getCountryName());
                    params.put(StringTables.strings[41], GameHelp.getCpId(activity));
                    params.put(StringTables.strings[102], GameUtils.getDefaultPref(activity, StringTables.strings[12]));
                    params.put(StringTables.strings[21], KarmaSDK.mDataBean.getUserId());
                    params.put(StringTables.strings[213],inviteCode);
                    params.put(StringTables.strings[36], GameHelp.getChannelId(activity));
                    jsonObject = ConnectionNet.postForm(url, params, activity);
                    handleCheckInviteResponse(jsonObject, cb, activity, inviteCode,3);
                } catch (Exception e) {
                    KarmaLog.logException("InviteUtils-checkInviteCode:" + e.toString());
                    notifyCheckInviteResult(activity,false,400,StringTables.strings[24],cb,inviteCode,3);
                }
            }
        }.start();
    }
    /**
     * Unwraps the response the same way as handleInviteCodeResponse, but the body's data is not
     * read; only its code and message decide the result.
     */
    public static void handleCheckInviteResponse(JSONObject jsonObject,CheckInviteCB cb,Activity activity,String inviteCode,int ori){
        if (jsonObject != null) {
            int httpCode = jsonObject.optInt(StringTables.strings[26]);
            String httpMsg = jsonObject.optString(StringTables.strings[27]);
            if (httpCode == 200) {// 请求成功
                try {
                    JSONObject respdata = new JSONObject(httpMsg);
                    int code = respdata.optInt(StringTables.strings[213], 0);
                    String msg = respdata.optString(StringTables.strings[214], "");
                    // An ad tracking event is sent only for code 200, before the result is
                    // notified.
                    if(code==200){
                        EventBean eventBean=new EventBean("AdjustInvite","");
                        AdManager.getInstance().trackEvent(eventBean);
                        notifyCheckInviteResult(activity,true,0,null,cb,inviteCode,ori);
                    }else{
                        notifyCheckInviteResult(activity,false,code,msg,cb,inviteCode,ori);
                    }
                    // Codes 638, 639 and 640 fail the callback above; like 200, they still rewrite
                    // the saved entry for ori 1 or 2.
                    if(code==200||code==638||code==640||code==639){
                        if(ori==2) {
                            System.out.println("adjust deeplink has report");
                            // The value ends in the invite code, then && and the ori, replacing
                            // the &&0 suffix that saveInviteStatus wrote. For code AB12 and ori 2
                            // it ends in AB12&&2.
                            GameUtils.putPrefsDashSplit(activity, "KarmaInviteAdjust", new String[]{StringTables.strings[323] + StringTables.strings[4] + inviteCode +"&&"+2});
                        }
                        else if(ori==1){
                            System.out.println("web has report");
                            GameUtils.putPrefsDashSplit(activity, "KarmaInviteWeb", new String[]{StringTables.strings[323] + StringTables.strings[4] + inviteCode +"&&"+1});
                        }
                    }
                } catch (Exception e) {
                    notifyCheckInviteResult(activity,false,400,StringTables.strings[24],cb,inviteCode,ori);
                }
            } else {
                notifyCheckInviteResult(activity, false, httpCode, httpMsg, cb, inviteCode,ori);
            }
        } else {
            notifyCheckInviteResult(activity, false, 400, StringTables.strings[24],cb,inviteCode,ori);
        }
    }
    private static void notifyCheckInviteResult(final Activity activity,final boolean success, final int code, final String msg, final CheckInviteCB cb, final String inviteCode, final int ori){

        if(success){
            InviteEventBean upEntity=new InviteEventBean(inviteCode,"200", "Success",String.valueOf(ori));
            GameUtils.reportEvent(activity,"check_invite_code_res","430004", "invite_friend", new Gson().toJson(upEntity));
        }else{
            InviteEventBean upEntity=new InviteEventBean(inviteCode,String.valueOf(code), msg,String.valueOf(ori));
            GameUtils.reportEvent(activity,"check_invite_code_res", "430004","invite_friend", new Gson().toJson(upEntity));
        }
        // A null callback, as from reportInviteCode, skips the UI post; the event above is still
        // recorded.
        if(cb!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        cb.onSuccess();
                    } else {
                        cb.onFail(code, msg);
                    }
                }
            });
        }
    }
    /**
     * Entry point for an incoming invite code. Before initialisation it only stores the code and
     * ori and starts the timer. Afterwards it saves the entry, and reports it to the server only
     * when the login check has succeeded and an activity is given.
     */
    public static void handleInviteStatus(String inviteCode,Activity activity,int ori){
        try {
            if(!KarmaSDK.getInstance().isbSdkInit()){
                pendingInviteCode=inviteCode;
                pendingOri=ori;
                if(inviteTimer!=null) inviteTimer.start();
                return;
            }
            saveInviteStatus(activity,new InviteStatusBean(inviteCode,ori));
            if(KarmaSDK.getInstance().isCheckLoginSuc()){
                if(activity!=null)reportInviteCode(activity,inviteCode,ori);
            }
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }
    }
    /**
     * For ori 2 an entry is written only when none exists under INVITE_FRIEND, so the first such
     * code is kept. Ori 1 always overwrites, and any other ori saves nothing. Values take the form
     * INVITE_FRIEND-code&&0.
     */
    private static void saveInviteStatus(Activity activity,InviteStatusBean status){
        try{
            int ori=status.getOri();
            String inviteCode=status.getInviteCode();
            if(ori==2) {
                System.out.println("Jaltevia:adjust deeplink has save");
                if(TextUtils.isEmpty(GameUtils.getPref(activity, "KarmaInviteAdjust","INVITE_FRIEND"))){
                    GameUtils.putPrefsDashSplit(activity, "KarmaInviteAdjust", new String[]{"INVITE_FRIEND" + "-" + inviteCode+"&&0"});
                }
            }
            else if(ori==1){
                System.out.println("Jaltevia:web has save");
                GameUtils.putPrefsDashSplit(activity, "KarmaInviteWeb", new String[]{"INVITE_FRIEND" + "-" + inviteCode+"&&0"});
            }
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }
    }
}
