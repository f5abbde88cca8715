package ir.tapsell.sdk;

/**
 * Stand-in for the Tapsell ad SDK's TapsellAdRequestListener (not served by any registry here).
 */
public abstract class TapsellAdRequestListener {
    public void onAdAvailable(String adId) {
    }

    public void onError(String message) {
    }
}
