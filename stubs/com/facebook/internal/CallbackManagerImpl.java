// Stand-in for the Facebook SDK's internal CallbackManagerImpl: the CallbackManager that keeps, by
// request code, the callback a dialog registered for its activity result.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    /** What a dialog registers to turn its activity result into a callback. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /** Each dialog's request code, as an offset from the SDK's default base 0xface. */
    public enum RequestCodeOffset {
        Share(1);

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            return 0xface + offset;
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        return callback.onActivityResult(resultCode, data);
    }
}
