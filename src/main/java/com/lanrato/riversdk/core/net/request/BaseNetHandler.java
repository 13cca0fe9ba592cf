/*
 * Provides the base for network handlers: it holds the shared HttpClient, shows and dismisses
 * loading dialogs keyed by a string, and routes failures to a request message's ResultCallback.
 * DefaultStringCallback ties these pieces together. onStart shows a dialog keyed by the message
 * URL when the message asks for progress, and onSuccess and onFailure dismiss it. onSuccess parses
 * the body into a JSONObject for the callback, and any parse or cast failure falls into onFailure,
 * which ends in handleError. Dialogs live in one static map shared by every handler, so two
 * requests for the same URL share one key.
 */
package com.lanrato.riversdk.core.net.request;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.view.LoadingDialog;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;
import com.lanrato.riversdk.net.okhttp.plus.callback.StringCallback;
import com.lanrato.riversdk.net.okhttp.plus.parser.StringResponseParser;

import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNetHandler {
    /**
     * Shared by all handler instances and keyed by request URL. A WeakHashMap lets an entry drop
     * once nothing else references its key string. Entries are put and removed inside runnables
     * posted to the UI thread.
     */
    private static WeakHashMap<String, LoadingDialog> loadingDialogs = new WeakHashMap<>();
    protected HttpClient client;

    public BaseNetHandler(HttpClient client) {
        this.client = client;
    }

    /**
     * Shows a dialog only when the context is an Activity that TimeUtils.isActivityValid accepts.
     * Any other context returns silently with no dialog.
     */
    protected void showLoading(Context context, final String key) {
        if (!(context instanceof Activity)) {
            return;
        }

        final Activity activity = (Activity) context;
        if (!TimeUtils.isActivityValid(activity)) {
            return;
        }

        // Dialog creation and the map update both run on the UI thread.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replace any dialog still shown for the same key
                if (BaseNetHandler.loadingDialogs.containsKey(key)) {
                    TimeUtils.dismissDialog(BaseNetHandler.loadingDialogs.remove(key));
                }
                LoadingDialog loadingDialog = new LoadingDialog(activity);
                loadingDialog.showLoading();
                BaseNetHandler.loadingDialogs.put(key, loadingDialog);
            }
        });
    }

    /**
     * The empty check and the containsKey check run on the calling thread. The removal and
     * dismissal are posted to the UI thread.
     */
    protected void dismissLoading(final String key) {
        if (StringUtils.isNotEmpty(key) && BaseNetHandler.loadingDialogs.containsKey(key)) {
            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TimeUtils.dismissDialog(BaseNetHandler.loadingDialogs.remove(key));
                }
            });
        }
    }

    /**
     * A message is valid only when it is non-null and its own isValid returns true.
     */
    protected boolean isValid(NetRequestMessage netMessage) {
        if (netMessage == null || !netMessage.isValid()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A NetCallback receives the Throwable itself. Any other callback receives only
     * tr.getMessage(), which is null for an exception built without a message.
     */
    protected void handleError(NetRequestMessage netMessage, Throwable tr) {
        if (netMessage == null || netMessage.getCallback() == null) {
            return;
        }

        ResultCallback callback = netMessage.getCallback();
        if (callback instanceof NetRequestManager.NetCallback) {
            ((NetRequestManager.NetCallback) callback).callbackException(tr);
        } else {
            callback.callbackError(tr.getMessage());
        }
    }

    /**
     * Inner, non-static class, so it can call the enclosing handler's showLoading, dismissLoading
     * and handleError. StringResponseParser makes onSuccess receive the body as a String.
     */
    public class DefaultStringCallback extends StringCallback<String> {
        private static final String TAG = "DefaultOkCallback";
        final String name;
        final NetRequestMessage message;

        public DefaultStringCallback(String name, NetRequestMessage message) {
            super(new StringResponseParser());
            this.name = name;
            this.message = message;
        }

        @Override
        public void onStart() {
            if (message != null && message.shouldShowProgress()) {
                // The URL is the dialog key, which matches the dismissLoading calls in onSuccess
                // and onFailure.
                showLoading(message.getContext(), message.getUrl());
            }
        }

        @Override
        public void onSuccess(int code, String resultStr) {
            if (message != null && message.shouldShowProgress()) {
                dismissLoading(message.getUrl());
            }

            LogHelper.i(TAG, "<-------------" + name + " onSuccess------------");
            LogHelper.i(TAG, "url=" + message.getUrl());
            LogHelper.i(TAG, "code=" + code);
            LogHelper.i(TAG, "resultStr=" + resultStr);
            // With no callback, the response is only logged and then dropped.
            if (message.getCallback() == null) {
                LogHelper.e(TAG, "callback is null!!!!");
                LogHelper.i(TAG, "-------------" + name + " onSuccess------------>");
                return;
            }

            try {
                // For example, a body of "OK" is not JSON, so it throws JSONException and is
                // reported through onFailure instead of callbackSuccess.
                JSONObject jsonObject = new JSONObject(resultStr);
                message.getCallback().callbackSuccess(jsonObject);

                LogHelper.i(TAG, "-------------" + name + " onSuccess------------>");
            } catch (JSONException parseError) {
                LogHelper.e(TAG, "return success but parse error!!!!");
                onFailure(parseError);
            } catch (ClassCastException e) {
                LogHelper.e(TAG, "callback error!!!!");
                onFailure(e);
            }
        }

        @Override
        public void onFailure(Throwable tr) {
            if (message != null && message.shouldShowProgress()) {
                dismissLoading(message.getUrl());
            }

            LogHelper.i(TAG, "<-------------" + name + " onFailure------------");
            tr.printStackTrace();
            LogHelper.exception(TAG, tr);
            LogHelper.i(TAG, "url=" + message.getUrl());
            if (message.getCallback() == null) {
                LogHelper.e(TAG, "callback is null!!!!");
                LogHelper.i(TAG, "-------------" + name + " onFailure------------>");
                return;
            }

            // handleError chooses between callbackException and callbackError based on the
            // callback's type.
            handleError(message, tr);
            LogHelper.i(TAG, "-------------" + name + " onFailure------------>");
        }
    }
}
