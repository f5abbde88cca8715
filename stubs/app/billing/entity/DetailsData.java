package app.billing.entity;

/**
 * Part of the billing-client stand-in (the store's client library is not served here): the
 * details of an item the store sells. The stand-in store sells none, so nothing makes one.
 */
public interface DetailsData {
    String getSku();

    String getTitle();

    String getPrice();
}
