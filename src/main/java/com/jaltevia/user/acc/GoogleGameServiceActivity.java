/*
 * Signs the user in to Google Play Games through the standard sign-in UI and hands the player's id
 * and display name to LoginUtils for a switch-login or account binding. onCreate feeds the intent
 * extras into initParameters, shows a loading view, signs out of any cached session, then launches
 * the sign-in intent under RC_SIGN_IN. onActivityResult turns the returned intent into a
 * GoogleSignInAccount. handleSignInAccount asks the PlayersClient for the current player, and
 * onSignedIn dispatches on actionType before finishing. Failures while handling the result go
 * through onLoginFailed, which reports code 999 to UserManager and closes the activity.
 */
package com.jaltevia.user.acc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.StringTables;
import com.jaltevia.user.login.LoginUtils;
import com.jaltevia.user.manager.UserManager;
import com.jaltevia.user.view.BaseDialogActivity;

public class GoogleGameServiceActivity extends BaseDialogActivity {

    /**
     * Request code passed by startSignInIntent; onActivityResult treats any other code as a failed
     * login.
     */
    private static int RC_SIGN_IN = 9001;
    private static String logTag = "GoogleGameService\u767b\u5f55Activity";

    private Activity activity;
    private String clientId;
    private String clientSecret;
    /**
     * Set from GameHelp.getCountryName in initParameters and only written to the log in
     * onSignedIn.
     */
    private String region;

    /**
     * Replaced by the extra read in onCreate; onSignedIn uses it to choose the login path, and
     * onLoginFailed reports under it.
     */
    private String actionType = "";

    private String logPrefix = "\u8c37\u6b4c\u6e38\u620f\u670d\u52a1==";

    //login successful;
    private void handleSignInAccount(GoogleSignInAccount googleSignInAccount, int type){
        // type only selects the log line, 0 for a silent sign-in and any other value for the UI
        // path; both continue the same way.
        if(type==0){
            KarmaLog.logMessage(logTag, "gplogin silent suc");
        }else{
            KarmaLog.logMessage(logTag, "gplogin ui suc");
        }
        final PlayersClient playerClient = Games.getPlayersClient(this, googleSignInAccount);

        if(playerClient!=null){
            // The player lookup is asynchronous; its listener later either signs in with the
            // player's id and name or fails.
            playerClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(Task<Player> task) {
                    try {
                        // getResult throws when the task failed, and the catch turns that into
                        // onLoginFailed.
                        Player player = task.getResult();
                        String name = player.getDisplayName();
                        String playerId = player.getPlayerId();
                        KarmaLog.logMessage(logTag, "gplogin suc,displayName:"+name);
                        KarmaLog.logMessage(logTag, "gplogin suc,playerId:"+playerId);
                        onSignedIn(playerId, name);
                    } catch (Exception e){
                        onLoginFailed();
                        e.printStackTrace();
                    }
                }
            });
        } else {
            onLoginFailed();
        }
    }

    private void onLoginFailed() {
        // Reports failure with code 999 and StringTables.strings[25] under the current actionType,
        // then closes through finishSafely.
        UserManager.getInstance().handleResult(actionType,false,null,999, StringTables.strings[25]);
        finishSafely();
    }

    private void onSignedIn(String playerId,String playerName){
        // A null or empty id or name counts as a failed login instead of being passed to
        // LoginUtils.
        if (playerId == null || TextUtils.isEmpty(playerId) || playerName == null || TextUtils.isEmpty(playerName)) {
                onLoginFailed();
                return;
            }

            KarmaLog.logMessage(logTag, logPrefix + "playerName ===" + playerName + "---playerId ===" + playerId);
            KarmaLog.logMessage(logTag, logPrefix + "onConnected --- region ===" + region);


            // No token exists on this path, so an empty string fills the token position of both
            // helpers and StringTables.strings[73] fills the type position.
            if (!actionType.equals(StringTables.strings[6])) {

                if (actionType.equals(StringTables.strings[10])) {
                    LoginUtils.switchLogin(playerName, playerId, StringTables.strings[73], "", this);
                } else if (actionType.equals(StringTables.strings[7])) {

                    LoginUtils.bindAccount(playerName, playerId, "", StringTables.strings[73], GoogleGameServiceActivity.this);

                }
            }
            // Reached on every non-failing path, including action types that match neither helper.
            finishSafely();

    }

    //init parameters
    public void initParameters(String clientId, String clientSecret, Activity activity,
                               String actionType){
        // The log masks clientSecret as *** whenever it is non-null.
        KarmaLog.logMessage(logTag, logPrefix + "initParmeter" + "--clientId = " + clientId
                + "--clientSecret = " + (clientSecret == null ? null : "***") + "--actionType = " + actionType);
        KarmaLog.logMessage(logTag, logPrefix + "activity ====" + activity);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.activity = activity;
        this.actionType = actionType;
        region = GameHelp.getCountryName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        KarmaLog.logMessage(logTag, "登录完成，从onActivityResult拿结果");
        // A wrong request code, an absent sign-in API, a null result or an unsuccessful status
        // each end in onLoginFailed.
        if(requestCode==RC_SIGN_IN){
            if(Auth.GoogleSignInApi !=null){
                GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                if(signInResult!=null){
                    if(signInResult.isSuccess()){
                        KarmaLog.logMessage(logTag, "gplogin ui suc");

                        handleSignInAccount(signInResult.getSignInAccount(), 1);
                    } else{
                        onLoginFailed();
                    }
                } else{
                    onLoginFailed();
                }
            } else{
                onLoginFailed();
            }
        } else{
            onLoginFailed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be present, since their values are read here without a null check.
        Bundle bundle = this.getIntent().getExtras();
        initParameters(
                bundle.getString(StringTables.strings[37]),
                bundle.getString(StringTables.strings[38]),
                GoogleGameServiceActivity.this,
                bundle.getString(StringTables.strings[11])
        );
        // The loading view covers the asynchronous sign-out and the sign-in UI that follows.
        showLoading();
        signOutThenSignIn();
    }

    /**
     * Signs out first so the sign-in intent starts from a signed-out client; it is launched once
     * sign-out completes, whatever the outcome of that task.
     */
    private void signOutThenSignIn() {
        KarmaLog.logMessage(logTag, "开始调用谷歌服务");

        GoogleSignInClient signInClient = GoogleSignIn.getClient(this,GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        // Registering the listener with this activity ties it to the activity's lifecycle.
        signInClient.signOut().addOnCompleteListener(this,new OnCompleteListener<Void>(){
            @Override
            public void onComplete(Task<Void> task) {
                startSignInIntent();
            }
        });
    }

    /**
     * Builds a client with the same games sign-in options and launches its intent; the result
     * comes back to onActivityResult under RC_SIGN_IN.
     */
    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

}
