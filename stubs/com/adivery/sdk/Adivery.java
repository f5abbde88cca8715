package com.adivery.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Adivery ad SDK (not served by any registry here): it shows no ad and grants
 * no reward, so no rewarded ad ever loads. Only tests set {@link #completeAdsForTests}.
 */
public final class Adivery {
    /**
     * Set by tests alone (the app never sets it): then a prepared rewarded ad reports itself
     * loaded, and showing it reports it watched to the end, so the reward is granted.
     */
    public static volatile boolean completeAdsForTests;

    private static final List<AdiveryListener> LISTENERS = new CopyOnWriteArrayList<>();

    private Adivery() {
    }

    public static void configure(Application application, String appId) {
    }

    public static void prepareRewardedAd(Context context, String placementId) {
        if (completeAdsForTests) {
            onMainThread(() -> {
                for (AdiveryListener listener : LISTENERS) {
                    listener.onRewardedAdLoaded(placementId);
                }
            });
        }
    }

    public static void showAd(String placementId) {
        if (completeAdsForTests) {
            onMainThread(() -> {
                for (AdiveryListener listener : LISTENERS) {
                    listener.onRewardedAdClosed(placementId, true);
                }
            });
        }
    }

    public static void addGlobalListener(AdiveryListener listener) {
        LISTENERS.add(listener);
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
