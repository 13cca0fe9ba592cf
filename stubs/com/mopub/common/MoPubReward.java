// Stand-in for MoPub's MoPubReward: the reward a watched video earns, by its label.
package com.mopub.common;

public final class MoPubReward {
    private final String label;

    public MoPubReward(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
