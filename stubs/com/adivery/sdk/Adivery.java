package com.adivery.sdk;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Adivery ad SDK (not served by any registry here): it shows no ad and grants
 * no reward: no rewarded ad ever loads, and the listeners it keeps are never called.
 */
public final class Adivery {
    private static final List<AdiveryListener> LISTENERS = new CopyOnWriteArrayList<>();

    private Adivery() {
    }

    public static void configure(Application application, String appId) {
    }

    public static void prepareRewardedAd(Context context, String placementId) {
    }

    public static void showAd(String placementId) {
    }

    public static void addGlobalListener(AdiveryListener listener) {
        LISTENERS.add(listener);
    }
}
