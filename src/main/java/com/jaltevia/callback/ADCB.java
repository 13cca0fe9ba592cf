/*
 * Callbacks for an ad placement's events; every method receives the placement name, and errors
 * also receive a code and message.
 */
package com.jaltevia.callback;

public interface ADCB {
    void onAdLoaded(String placement);
    void onError(int code, String msg, String placement);
    void onAdClicked(String placement);
    void onRewardedVideoClosed(String placement);
    void onRewardedVideoCompleted(String placement);
    void onLoggingImpression(String placement);
}
