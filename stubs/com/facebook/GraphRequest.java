// Stand-in for the Facebook SDK's GraphRequest. There is no Graph API server here: every request
// answers, on the main looper, with an error naming its path (a "/me" callback also gets an empty
// JSON object, never null).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String path;
    private final GraphJSONObjectCallback meCallback;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String path, GraphJSONObjectCallback meCallback, Callback callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.meCallback = meCallback;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", callback, null);
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, where the library returns the GraphRequestAsyncTask it starts. No request
     * leaves the device.
     */
    public void executeAsync() {
        String reason = accessToken == null ? "no access token" : "no Graph API server here";
        final GraphResponse response = new GraphResponse(null, new FacebookRequestError(-1,
                reason + " for " + path + " (fields " + parameters.getString("fields") + ")"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (meCallback != null) {
                    // When a request fails, the library passes a null object here.
                    meCallback.onCompleted(new JSONObject(), response);
                } else if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
