// Stand-in for Helpshift's Support. There is no Helpshift service or support screen here: the
// show calls open nothing, the delegate is never called, and the unread count is 0
// (no agent ever replies), sent as a Bundle "value" to the success handler once the SDK is
// installed, else an empty message goes to the failure handler.
package com.helpshift.support;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;

public final class Support {
    private static final Support instance = new Support();

    public enum EnableContactUs { ALWAYS }

    public interface Delegate {
        void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);

        void conversationEnded();

        void didReceiveNotification(int newCount);

        void displayAttachmentFile(File file);

        void newConversationStarted(String message);

        void sessionBegan();

        void sessionEnded();

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void userRepliedToConversation(String reply);
    }

    private Support() {
    }

    public static Support getInstance() {
        return instance;
    }

    public static void setDelegate(Delegate supportDelegate) {
        // no session ever begins or ends here, so the delegate would never be called
    }

    public static void getNotificationCount(Handler success, Handler failure) {
        if (!Core.isInstalled()) {
            failure.sendMessage(Message.obtain());
            return;
        }
        Bundle count = new Bundle();
        count.putInt("value", 0);
        Message message = Message.obtain();
        message.obj = count;
        success.sendMessage(message);
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        // no support screen here
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        // no support screen here
    }

    public static void showFAQSection(Activity activity, String sectionPublishId, ApiConfig config) {
        // no support screen here
    }

    public static void showSingleFAQ(Activity activity, String publishId, ApiConfig config) {
        // no support screen here
    }
}
