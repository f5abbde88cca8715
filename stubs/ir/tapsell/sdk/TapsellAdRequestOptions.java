package ir.tapsell.sdk;

import ir.tapsell.sdk.models.SdkPlatformEnum;

/**
 * Stand-in for the Tapsell ad SDK's TapsellAdRequestOptions (not served by any registry here);
 * the stand-in {@link Tapsell} loads no ad, so the options change nothing.
 */
public class TapsellAdRequestOptions {
    public static final int CACHE_TYPE_CACHED = 1;

    public void setSdkPlatform(SdkPlatformEnum sdkPlatform) {
    }

    public void setCacheType(int cacheType) {
    }
}
