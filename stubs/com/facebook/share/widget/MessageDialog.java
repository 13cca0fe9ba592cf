// Stand-in for the Facebook SDK's share MessageDialog. There is no Messenger here: show records
// the content and shares its link through Android's own ACTION_SEND. It reports no outcome: the
// caller counts the return to its activity.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    private static ShareLinkContent lastShown;

    private MessageDialog() {
    }

    /** The content of the latest show, for tests. */
    public static synchronized ShareLinkContent getLastShown() {
        return lastShown;
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public static void show(Activity activity, ShareLinkContent content) {
        synchronized (MessageDialog.class) {
            lastShown = content;
        }
        activity.startActivity(sendIntent(content));
    }

    static Intent sendIntent(ShareLinkContent content) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()));
    }
}
