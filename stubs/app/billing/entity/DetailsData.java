package app.billing.entity;

/**
 * Part of the billing-client stand-in (the store's client library is not served here): the
 * details of an item the store sells. The stand-in store sells none.
 */
public class DetailsData {
    private final String sku;
    private final String title;
    private final String price;

    public DetailsData(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
