/*
 * Shares a URL either through a Facebook share dialog (type 0) or through a Messenger message
 * dialog (type 1), and reports an "sdk_share_begin" event followed by an "sdk_share_end" event.
 * initShareSDK builds one CallbackManager and one ShareDialog. The dialog's callback sends
 * success, cancel or error to the stored Facebook ShareCB. That callback only fires if the host
 * forwards onActivityResult here. Messenger has no result callback, so onResume counts the first
 * resume after a type 1 share as a success. currentShareType is the shared state: shareURL sets
 * it, every end report includes it, and it goes back to -1 after the null-URL and Messenger
 * failure paths and after a Messenger success.
 */
package com.jaltevia.share.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.jaltevia.callback.ShareCB;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonKeySorter;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.share.ShareChannel;

public class FaceBookShare extends ShareChannel {
	private final String Tag = "FacebookShare";
	/**
	 * FaceBook分享组件
	 */
	private ShareDialog shareDialog = null;
	private CallbackManager callbackManager = null;
	/**
	 * FaceBook分享回调
	 */
	private ShareCB mFacebookShareCallback = null;
	/**
	 * Messenger分享回调
	 */
	private ShareCB mMessengerShareCallback = null;
	/**
	 * Type of the share in progress: 0 is Facebook, 1 is Messenger, and -1 means none is pending.
	 * It is sent as "type" in each end report.
	 */
	private int currentShareType = -1;
	/**
	 * Values sent as "result" in the end report.
	 */
	private final String SHARE_SUCCESS = "0";
	private final String SHARE_CANCEL = "1";
	private final String SHARE_FAIL = "2";
	
	/**
	 * Each message goes both to ShareCB.onFail and to the end report, always with code 400.
	 */
	private final String FAIL_URL_NULL_OBJECT = "cp url is null object";
	private final String FAIL_DIALOG_FALSE = "ShareDialog canShow return false";
	private final String FAIL_URL_EMPTY_STRING = "cp url is empty string";
	private final String FAIL_MESSAGE_FALSE = "MessageDialog canShow return false";


	@Override
	public void initShareSDK(Activity activity) {
		// Each object is created only once, so repeated calls keep the same registered callback.
		// shareURL also calls this on demand if the dialog is still null.
		if (callbackManager == null) {
			callbackManager = CallbackManager.Factory.create();
		}
		if (shareDialog == null) {
			this.shareDialog = new ShareDialog(activity);
			// Every branch acts only after a type 0 shareURL has stored mFacebookShareCallback,
			// and each one uploads the end report before notifying the caller.
			this.shareDialog.registerCallback(callbackManager, new FacebookCallback() {
				@Override
				public void onSuccess(Object result) {
					handleSuccess((Sharer.Result) result);
				}

				@Override
				public void onCancel() {
					KarmaLog.logMessage(Tag, "分享取消");
					if (FaceBookShare.this.mFacebookShareCallback != null) {
						uploadShareResult(SHARE_CANCEL, null, null);
						FaceBookShare.this.mFacebookShareCallback.onCancel();
					}
				}

				@Override
				public void onError(FacebookException error) {
					KarmaLog.logMessage(Tag, "分享失败");
					if (FaceBookShare.this.mFacebookShareCallback != null) {
						// The report gets the error message with special characters stripped,
						// while the caller gets the raw message.
						uploadShareResult(SHARE_FAIL, String.valueOf(400),
								JsonKeySorter.stripSpecialChars(error.getMessage()));
						FaceBookShare.this.mFacebookShareCallback.onFail(400,
								error.getMessage());
					}
				}

				public void handleSuccess(Sharer.Result result) {
					KarmaLog.logMessage(Tag, "分享成功");
					if (FaceBookShare.this.mFacebookShareCallback != null) {
						uploadShareResult(SHARE_SUCCESS, null, null);
						FaceBookShare.this.mFacebookShareCallback.onSuccess();
					}
				}
			});
		}

	}
	
	@Override
	public void onResume(Activity activity) {
		// A Messenger share gives no result, so returning to the activity is counted as success.
		// The reset comes after uploadShareResult so the report still carries type 1, and it
		// happens only when a callback exists.
		if (currentShareType == 1) {
			//发送分享成功回调
			System.out.println("Jaltevia 当前是从Messenger返回");
			if (mMessengerShareCallback != null) {
				mMessengerShareCallback.onSuccess();
				uploadShareResult(SHARE_SUCCESS, null, null);
				currentShareType = -1;
			}
			
		}
		
	}
	
	/**
	 * Builds the end-event JSON from the current share type. The code and message are null on
	 * success and cancel.
	 */
	private void uploadShareResult(String result, String code, String message){
		JsonObject json = new JsonObject();
		json.addProperty("code", code);
		json.addProperty("message", message);
		json.addProperty("type", String.valueOf(currentShareType));
		json.addProperty("result", result);
		GameUtils.reportEvent(KarmaSDK.getInstance().getContext(), "sdk_share_end", null, null, json.toString());
	}

	@Override
	public void shareURL(Activity activity, int type, String url, ShareCB shareCB) {
		// Any exception, for example from URL parsing or showing a dialog, is logged and
		// swallowed, and the caller then gets no callback.
		try{
			// Stored before the begin event so that every later end report carries this type.
			currentShareType = type;
			JsonObject json = new JsonObject();
			json.addProperty("type", String.valueOf(type));
			GameUtils.reportEvent(KarmaSDK.getInstance().getContext(), "sdk_share_begin", null, null, json.toString());
			// A null URL is rejected for every type, but an empty string is rejected only for
			// Messenger (type 1).
			if (url == null) {
				shareCB.onFail(400, FAIL_URL_NULL_OBJECT);
				uploadShareResult(SHARE_FAIL, String.valueOf(400), FAIL_URL_NULL_OBJECT);
				currentShareType = -1;
				return;
			}
			switch (type) {
			case 0:
				// Stored before the canShow check, so a later dialog result reaches this caller.
				// If the dialog cannot show, onFail is called right away.
				this.mFacebookShareCallback = shareCB;
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					Uri uri = Uri.parse(url);
					ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
							.setContentUrl(uri).build();
					// Covers callers that never ran initShareSDK before sharing.
					if (shareDialog == null) {
						initShareSDK(activity);
					}
					shareDialog.show(shareLinkContent);
				} else {
					shareCB.onFail(400, FAIL_DIALOG_FALSE);
					uploadShareResult(SHARE_FAIL, String.valueOf(400), FAIL_DIALOG_FALSE);
				}
				break;
			case 1:
				if (TextUtils.isEmpty(url)) {
					uploadShareResult(SHARE_FAIL, String.valueOf(400), FAIL_URL_EMPTY_STRING);
					shareCB.onFail(400, FAIL_URL_EMPTY_STRING);
					currentShareType = -1;
					return;
				}
				// Stored only after the URL passes validation, so onResume reports to this caller.
				this.mMessengerShareCallback = shareCB;
				ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
				if (MessageDialog.canShow(ShareLinkContent.class)) {
					MessageDialog.show(activity, shareLinkContent);
				} else {
					uploadShareResult(SHARE_FAIL, String.valueOf(400), FAIL_MESSAGE_FALSE);
					shareCB.onFail(400, FAIL_MESSAGE_FALSE);
					currentShareType = -1;
				}
				break;
			// Any other type sends only the begin event and invokes no callback.
			default:
				break;
			}
		}catch (Exception e){
			KarmaLog.logException(e.toString());
		}
	}

	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		// The ShareDialog callbacks fire only through this forwarding. If initShareSDK never ran,
		// the result is ignored.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void initApplication(Context appContext, Application application) {
	}

	@Override
	public void onPause(Activity activity) {
	}

}
