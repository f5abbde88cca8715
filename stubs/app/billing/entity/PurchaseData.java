package app.billing.entity;

/**
 * Part of the billing-client stand-in (the store's client library is not served here): a purchase
 * the store reports.
 */
public class PurchaseData {
    private final String productId;
    private final String purchaseToken;
    private final String orderId;

    public PurchaseData(String productId, String purchaseToken, String orderId) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }
}
