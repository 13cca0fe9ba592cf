/*
 * Like ConversationListener, but every callback also receives the tracked event's name.
 */
package com.lanrato.riversdk.dt.listener;

import android.os.Bundle;

public interface TrackEventListener {

    void onSuccess(String event, Bundle data);

    void onError(int statusCode, String message, String event, Bundle data);

}
