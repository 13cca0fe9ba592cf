/*
 * Reports a call's outcome: result data, or code, message and data.
 */
package com.lanrato.riversdk.dt.listener;

import android.os.Bundle;

public interface ConversationListener {

    void onSuccess(Bundle data);

    void onError(int statusCode, String message, Bundle data);

}
