package app.billing.request;

/**
 * Part of the billing-client stand-in (the store's client library is not served here): what a
 * purchase flow is asked to buy. The stand-in buys nothing, so it keeps none of it.
 */
public class PurchaseRequest {
    public PurchaseRequest(String productId, String payload, String dynamicPriceToken) {
    }
}
