package app.billing.client;

/**
 * Part of the billing-client stand-in (the store's client library is not served here): a
 * connection to the store. The stand-in holds no real connection, so there is nothing to close.
 */
public class Subscription {
    public void cancel() {
    }
}
