package ir.tapsell.sdk;

/**
 * Stand-in for the Tapsell ad SDK's TapsellAdShowListener (not served by any registry here).
 */
public abstract class TapsellAdShowListener {
    public void onOpened() {
    }

    public void onClosed() {
    }

    public void onRewarded(boolean completed) {
    }

    public void onError(String message) {
    }
}
