package app.model;

/**
 * A purchase the store reports as owned: BillingManager makes one per purchase it is told of.
 */
public class PurchaseItem {
    private final String productId;
    private final String purchaseToken;
    private final String orderId;

    public PurchaseItem(String productId, String purchaseToken, String orderId) {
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
