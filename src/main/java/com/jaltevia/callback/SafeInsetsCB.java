/*
 * Receives one Rect of safe insets: left, top, right and bottom values.
 */
package com.jaltevia.callback;

import android.graphics.Rect;

public interface SafeInsetsCB {
    void onSuccess(Rect safeInsets);
}
