/*
 * Host-side contract that supplies the PurchaseTracker used by PurchasePlugin.
 */
package app.purchase

import com.app.analytics.purchase.PurchaseTracker

interface PurchaseComponents {

    val tracker: PurchaseTracker
}
