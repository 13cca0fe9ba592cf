/*
 * Mutable per-ad-unit state for Mopub: the ad id, a loaded flag and the caller's callback. Mopub's
 * destroyAd nulls the ad id to mark the holder stale. The Boolean loaded argument is unboxed, so
 * passing null throws NullPointerException.
 */
package com.jaltevia.ad.imply;

import com.jaltevia.callback.ADCB;

public class MopubRewardHolder
{
    private String adId = null;
    private boolean loaded = false;
    private ADCB callback = null;

    public MopubRewardHolder(Boolean loaded, ADCB callback, String adId)
    {
        this.loaded = loaded;
        this.callback = callback;
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public ADCB getCallback() {
        return callback;
    }

    public void setCallback(ADCB callback) {
        this.callback = callback;
    }
}
