package ir.tapsell.sdk.models;

/**
 * Stand-in for the Tapsell ad SDK's SdkPlatformEnum (not served by any registry here).
 */
public enum SdkPlatformEnum {
    TAPSELL
}
