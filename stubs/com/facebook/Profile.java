// Stand-in for the Facebook SDK's Profile: the logged-in user's public profile (none, unless a
// test's own call sets it; with no Graph server, fetching changes nothing).
package com.facebook;

public final class Profile {
    private static Profile current;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    /** Also the test switch for the logged-in user's profile. */
    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public static void fetchProfileForCurrentAccessToken() {
        // no Graph API server here to fetch it from: the current profile stays as it is
    }

    public String getName() {
        return name;
    }
}
