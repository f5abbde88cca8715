package ir.tapsell.sdk;

/**
 * Stand-in for the Tapsell ad SDK's TapsellShowOptions (not served by any registry here).
 */
public class TapsellShowOptions {
}
