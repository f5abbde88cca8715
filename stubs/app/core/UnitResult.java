package app.core;

/**
 * Part of the billing-client stand-in behind app/billing/BillingManager (the store's client
 * library is not served here): the one value of a callback that returns nothing, as Kotlin's Unit.
 */
public enum UnitResult {
    INSTANCE
}
