package app.billing.security;

/**
 * Part of the billing-client stand-in (the store's client library is not served here): the
 * signature check of purchases. The stand-in completes no purchase, so it has none to check.
 */
public class SecurityVerifier {
    public SecurityVerifier(PublicKeyConfig.Key key, boolean shouldSupportSubscription) {
    }
}
