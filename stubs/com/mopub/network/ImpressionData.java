// Stand-in for MoPub's ImpressionData: what is known of one shown ad (here its ad unit id; no
// mediated network showed it).
package com.mopub.network;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImpressionData {
    private final String adUnitId;

    public ImpressionData(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public JSONObject getJsonRepresentation() {
        try {
            return new JSONObject().put("adunit_id", adUnitId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getNetworkName() {
        return null;
    }
}
