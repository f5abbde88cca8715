package app.billing.request;

/**
 * Part of the billing-client stand-in (the store's client library is not served here): what a
 * purchase flow is asked to buy. The stand-in keeps only the product id.
 */
public class PurchaseRequest {
    final String productId;

    public PurchaseRequest(String productId, String payload, String dynamicPriceToken) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
