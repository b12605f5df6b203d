/*
 * Billing states: not yet initialized, or which billing step failed.
 */
package app.util;

public enum BillingStatus {
    NOT_INITIALIZED,
    FAILED_TO_INITIALIZE,
    FAILED_TO_CONSUME,
    FAILED_TO_ACKNOWLEDGE,
    FAILED_TO_PURCHASE,
    GENERAL_ERROR,
}
