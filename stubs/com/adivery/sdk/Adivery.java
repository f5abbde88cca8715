package com.adivery.sdk;

import android.app.Application;

/**
 * Stand-in for the Adivery ad SDK (not served by any registry here): it shows no ad and grants
 * no reward.
 */
public final class Adivery {
    private Adivery() {
    }

    public static void configure(Application application, String appId) {
    }
}
