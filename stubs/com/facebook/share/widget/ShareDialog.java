// Stand-in for the Facebook SDK's share ShareDialog. There is no Facebook app here: show records
// the content and shares its link through Android's own ACTION_SEND, started for result under the
// Share request code. The outcome comes back as that activity result, which the host forwards to
// the CallbackManager: RESULT_OK is success, RESULT_CANCELED cancel, any other code an error. With
// no app to share to, the callback hears an error at once.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final int DEFAULT_REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();

    private static ShareLinkContent lastShown;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The content of the latest show, for tests. */
    public static synchronized ShareLinkContent getLastShown() {
        return lastShown;
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(DEFAULT_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("share ended with result " + resultCode));
                }
                return true;
            }
        });
    }

    public void show(ShareLinkContent content) {
        synchronized (ShareDialog.class) {
            lastShown = content;
        }
        try {
            activity.startActivityForResult(MessageDialog.sendIntent(content), DEFAULT_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("no app to share to: " + e.getMessage()));
            }
        }
    }
}
