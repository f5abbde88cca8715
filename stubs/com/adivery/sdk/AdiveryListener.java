package com.adivery.sdk;

/**
 * Stand-in for the Adivery ad SDK's AdiveryListener (not served by any registry here): the
 * events of the ads; the stand-in {@link Adivery} reports none.
 */
public abstract class AdiveryListener {
    public void onRewardedAdLoaded(String placementId) {
    }

    public void onRewardedAdClosed(String placementId, boolean isRewarded) {
    }

    public void onInterstitialAdLoaded(String placementId) {
    }

    public void onAppOpenAdLoaded(String placementId) {
    }

    public void log(String placementId, String message) {
    }
}
