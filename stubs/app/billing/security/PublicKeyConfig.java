package app.billing.security;

/**
 * Part of the billing-client stand-in (the store's client library is not served here): the
 * store's public key that signed purchases are checked against. The stand-in completes no
 * purchase, so it checks none and keeps no key.
 */
public class PublicKeyConfig {
    public static class Key {
        public Key(String rsaPublicKey) {
        }
    }
}
