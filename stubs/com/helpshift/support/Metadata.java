// Stand-in for Helpshift's Metadata: user data and tags sent with a conversation (to no server
// here).
package com.helpshift.support;

import java.util.Map;

public final class Metadata {
    public Metadata(Map<String, Object> data, String[] tags) {
    }
}
