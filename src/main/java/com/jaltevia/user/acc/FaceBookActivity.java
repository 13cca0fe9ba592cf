/*
 * Runs a Facebook sign-in inside a dialog-style activity and hands the resulting user id, token
 * and display name to the bind or switch-login helpers. onCreate reads the action type from the
 * launching intent's extras and registers a login callback. It then either reuses a still-valid
 * current access token or starts a read-permission login. A successful login stores the token in
 * accessToken and calls fetchNickName, whose asynchronous Graph me request ends in finishLogin on
 * every branch of its callback. finishLogin dispatches on actionType and closes the activity, and
 * onActivityResult must forward results to callbackManager or the registered callback never fires.
 */
package com.jaltevia.user.acc;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTables;
import com.jaltevia.user.login.LoginUtils;
import com.jaltevia.user.manager.UserManager;
import com.jaltevia.user.view.BaseDialogActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FaceBookActivity extends BaseDialogActivity {

    /**
     * Created in onCreate and fed by onActivityResult; the login outcome reaches the registered
     * FacebookCallback only through it.
     */
    private CallbackManager callbackManager;

    private LoginManager loginManager;

    private String logTag = "\u8138\u4e66Activity-";

    private String clientId;
    private String clientSecret;

    /**
     * Read from the intent extras in onCreate and compared against StringTables entries in
     * finishLogin to choose bind, switch-login or neither; also passed to UserManager.handleResult
     * on cancel or error.
     */
    private String actionType;

    /**
     * Starts empty so finishLogin still has a non-null name when neither the Graph response nor
     * the cached Profile supplies one.
     */
    private String nickName = "";

    /**
     * Assigned either from the login result or from the current token in onCreate; fetchNickName
     * and its callback both read it, so it must be set before fetchNickName runs.
     */
    private AccessToken accessToken = null;

    /**
     * Filled by initPermissions before any login call passes it to logInWithReadPermissions.
     */
    private List<String> permissions = new ArrayList<String>();


    /**
     * Requests id, name and picture for accessToken asynchronously, so this method returns before
     * any login step has finished.
     */
    private void fetchNickName() {

        try {

            // Refreshes the SDK's cached Profile, which the error branch of the callback below
            // falls back to for the name.
            Profile.fetchProfileForCurrentAccessToken();

            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {

                            try {
                                KarmaLog.logMessage(logTag, "\u56fe\u8868api\u5b8c\u6210graphresponse\uff1a" + graphResponse.toString());
                                KarmaLog.logMessage(logTag, "\u56fe\u8868api\u5b8c\u6210JSONObject\uff1a" + jsonObject.toString());
                                // On success the name and the URL nested under picture.data are
                                // read; a missing picture or data object makes optJSONObject
                                // return null, and the next call then throws into the catch, which
                                // still finishes the login.
                                if (null == graphResponse.getError()) {
                                    nickName = jsonObject.optString("name", "");
                                    JSONObject pictureObj = jsonObject.optJSONObject("picture");
                                    JSONObject picObj = pictureObj.optJSONObject("data");
                                    String iconUrl = picObj.optString("url");
                                    // The same KarmaFb_Me preference is read back by
                                    // FaceBookUtils, which splits the stored text on
                                    // StringTables.strings[291] and expects two non-empty parts.
                                    GameUtils.putPrefs(KarmaSDK.getInstance().getContext(), "KarmaFb_Me",new String[]{accessToken.getUserId()+StringTables.strings[4]+nickName+StringTables.strings[291]+iconUrl  });
                                    KarmaLog.logMessage(logTag, "\u56fe\u8868api\u5b8c\u6210\u83b7\u53d6\u5230\u7684nickName\uff1a" + nickName);
                                    finishLogin(accessToken);
                                } else {
                                    // On a Graph error the name comes from the cached Profile if
                                    // one exists; otherwise nickName keeps its current value.
                                    Profile profile = Profile.getCurrentProfile();
                                    if (profile != null) {
                                        nickName =  profile.getName();
                                        KarmaLog.logMessage(logTag, logTag + " onSuccess profile-name==" + nickName);
                                    }
                                    finishLogin(accessToken);
                                }
                            } catch (Exception e) {
                                // Any exception while parsing still completes the login, so a
                                // malformed response does not leave the activity open.
                                finishLogin(accessToken);
                                KarmaLog.logException("fb\u56fe\u8c31api\uff1a" + e.toString());
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,picture");
            request.setParameters(parameters);
            request.executeAsync();


        } catch (Exception e) {
            // An exception while building or sending the request is only logged, and finishLogin
            // is not reached from here.
            KarmaLog.logException("FaceBookActivity getNickName:" + e.toString());
        }
    }

    /**
     * Takes the token string and Facebook user id from the given token and hands them, with
     * nickName, to LoginUtils according to actionType.
     */
    private void finishLogin(AccessToken token){
        String access_token = token.getToken();
        String fbUserId = token.getUserId();
        KarmaLog.logMessage(logTag,"\u7b2c\u4e09\u65b9fbid\u662f" + fbUserId);

        // When actionType equals StringTables.strings[6], or matches none of the three compared
        // entries, neither helper is called and the activity just finishes.
        if(!actionType.equals(StringTables.strings[6])){
            if (actionType.equals(StringTables.strings[7])) {
                // The two helpers take the token and the StringTables.strings[131] value in
                // opposite argument positions.
                LoginUtils.bindAccount(nickName, fbUserId, access_token, StringTables.strings[131], this);
            } else if (actionType.equals(StringTables.strings[10])) {
                LoginUtils.switchLogin(nickName, fbUserId, StringTables.strings[131], access_token, this);
            }
        }
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("FacebookActivity\u6536\u5230\u56de\u8c03onActivityResult");
        // Forwarding here is what delivers the Facebook login outcome to the callback registered
        // in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{

        // A launch without extras throws here; the outer catch then reports a failed result
        // through UserManager.
        Bundle bundle = this.getIntent().getExtras();
        clientId = bundle.getString(StringTables.strings[37]);
        clientSecret = bundle.getString(StringTables.strings[38]);

        actionType = bundle.getString(StringTables.strings[11]);
        System.out.println("FacebookActivity\u5f00\u59cbOncreate");
        // Must exist before registerCallback and before any login starts, since results coming
        // back through onActivityResult are routed through it.
        callbackManager = CallbackManager.Factory.create();
        loginManager =  LoginManager.getInstance();

        initPermissions();

        System.out.println("FacebookActivity\u5f00\u59cb\u6ce8\u518cregisterCallback");

        loginManager.registerCallback(callbackManager,new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            public void onCancel() {
                KarmaLog.logMessage(logTag,logTag + " onCancel");
                // Cancel reports failure with code 999 and StringTables.strings[25], then closes
                // the activity.
                UserManager.getInstance().handleResult(actionType,false,null,999, StringTables.strings[25]);
                finish();

            }

            public void onError(FacebookException exception) {
                KarmaLog.logMessage(logTag,logTag + " onError ==" + exception.toString());

                // Error reports code 400 with the exception text appended to
                // StringTables.strings[246].
                UserManager.getInstance().handleResult(actionType,false,null,400,StringTables.strings[246] + exception.toString());

                finish();

            }

            // Keeps the new token in the field before fetchNickName, which reads it both to build
            // the request and inside its callback.
            public void handleLoginResult(LoginResult loginResult) {

                accessToken = loginResult.getAccessToken();
                
                KarmaLog.logMessage(logTag,logTag + " onSuccess loginResult==" + (new Gson()).toJson(loginResult.getRecentlyGrantedPermissions()));
                fetchNickName();
                
            }});


        KarmaLog.logMessage(logTag, "\u6743\u9650\u5217\u8868:" + permissions.toString());
            if(isFacebookInstalled()){
                KarmaLog.logMessage(logTag, "\u5df2\u5b89\u88c5facebook");

                // For a switch-login the current session is logged out first, so the cached token
                // is not reused and a fresh login always runs.
                if (actionType.equals(StringTables.strings[10])) {
                    loginManager.logOut();
                    // 调用facebook登录
                    loginManager.logInWithReadPermissions(this, permissions);

                } else {

                    // Other actions reuse a current, unexpired token and skip the login dialog,
                    // going straight to fetchNickName.
                    accessToken = AccessToken.getCurrentAccessToken();

                    boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

                    if (isLoggedIn) {
                        KarmaLog.logMessage(logTag, "CurrentAccessToken\u6709\u6548");
                        fetchNickName();

                    } else {

                        KarmaLog.logMessage(logTag, "CurrentAccessToken\u65e0\u6548");

                        loginManager.logInWithReadPermissions(this, permissions);
                    }
                }

            }else {
                KarmaLog.logMessage(logTag, "\u672a\u5b89\u88c5facebook");

                // Without the app installed every action logs out and starts a fresh login, so the
                // cached-token shortcut applies only when the app is present.
                loginManager.logOut();
                // 调用facebook登录
                loginManager.logInWithReadPermissions(this, permissions);

            }}catch (Exception e){
            UserManager.getInstance().handleResult(actionType,false,null,999, StringTables.strings[25]);

        }
    }

    /**
     * Always requests public_profile and adds user_friends only while KarmaSDK's friend-list
     * switch is on; the empty check keeps repeat calls from adding duplicates.
     */
    private void initPermissions(){

        if(permissions.size() == 0){
            permissions.add("public_profile");
            if(KarmaSDK.getInstance().getFbListSwitch()){
                permissions.add("user_friends");
            }
        }
    }
    /**
     * Scans the installed-package list for the com.facebook.katana package name; no match, or any
     * exception while listing, yields false.
     */
    public boolean isFacebookInstalled(){
        try{
            // flags 5: GET_ACTIVITIES | GET_SERVICES
            List<PackageInfo> infos=getPackageManager().getInstalledPackages(5);
            KarmaLog.logMessage(logTag, "\u904d\u5386\u4e2a\u6570\uff1a" + infos.size());
            for (PackageInfo info:infos) {
                String packageName=info.packageName;

                KarmaLog.logMessage(logTag, "\u904d\u5386\u5305\u540d\uff1a" + packageName);

                if(packageName.equals("com.facebook.katana")){
                    return true;
                }

            }
        }catch(Exception e){
            KarmaLog.logException("isInstallFacebook():" + e.toString());
        }
        return false;
    }
}
