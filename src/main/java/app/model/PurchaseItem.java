package app.model;

/**
 * A purchase the store reports as owned: BillingManager makes one per purchase it is told of,
 * with the store's order id as its title.
 */
public class PurchaseItem {
    private final String productId;
    private final String purchaseToken;
    private final String title;

    public PurchaseItem(String productId, String purchaseToken, String title) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.title = title;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getTitle() {
        return title;
    }
}
