/*
 * No-op action passed to the purchase-error dialog for its dismissal.
 */
package video.reface.apz.billing

val OnBuyErrorDismissed = {}
