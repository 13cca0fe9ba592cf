// Stand-in for MoPub's MoPubErrorCode: the errors this stand-in gives, each with a number and a
// message (its toString).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL(1, "No ad to fill the request."),
    VIDEO_NOT_AVAILABLE(2, "No video is loaded for this ad unit."),
    NOT_INITIALIZED(3, "The SDK has not been initialized.");

    private final int intCode;
    private final String message;

    MoPubErrorCode(int intCode, String message) {
        this.intCode = intCode;
        this.message = message;
    }

    public int getIntCode() {
        return intCode;
    }

    @Override
    public String toString() {
        return message;
    }
}
