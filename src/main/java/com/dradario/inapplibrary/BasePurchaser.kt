/*
 * Sets up the store resolver in its constructor and turns each bought sku the store reports into
 * stored state and a purchase callback. Pending cancel flags take priority over a purchase: they
 * clear a matching saved subscription and reset the flags, and no callback is sent.
 */
package com.dradario.inapplibrary

import com.dradario.inapplibrary.logger.InappLogger
import com.dradario.inapplibrary.trial.TrialPeriods
import java.util.concurrent.TimeUnit

/**
 * Hands the products to the store and refreshes them, then keeps what the store reports as
 * bought: a subscription is saved as active with the end of its trial, unless it is flagged
 * for cancelling.
 */
abstract class BasePurchaser<ASRes : ActivityStoreResolver>(
    private val cancelStorage: CancelStorage,
    private val storeResolver: ASRes,
    products: List<Product>,
    purchaserInitListener: PurchaserInitListener,
    private val inappLogger: InappLogger,
    private val activeSubscriptionStorage: ActiveSubscriptionStorage,
    private val purchaseNotificationCallback: PurchaseNotificationCallback
) {

    init {
        // The products must be in the resolver before refreshProducts runs, and the init listener
        // is told only after setup is complete.
        storeResolver.products.addAll(products)
        storeResolver.setPurchaseListener(::onPurchased)
        storeResolver.refreshProducts()
        inappLogger.log("Products refreshed: ${products.joinToString { it.sku }}")
        purchaserInitListener.onPurchaserInitialized()
    }

    fun purchase(sku: String) {
        inappLogger.log("Purchase started: $sku")
        storeResolver.purchase(sku)
    }

    private fun onPurchased(sku: String) {
        // An unknown sku is logged and dropped, with no storage change and no callback.
        val product = storeResolver.findProduct(sku) ?: return inappLogger.log("Unknown sku bought: $sku")
        // && binds tighter than ||, so a cancel-all flag matches every sku, while a single cancel
        // matches only when its stored sku equals this one.
        if (cancelStorage.isCancelAllNeeded() || cancelStorage.isNeedToCancel() && cancelStorage.getSkuForCancel() == sku) {
            inappLogger.log("Purchase cancelled: $sku")
            if (cancelStorage.isCancelAllNeeded() || activeSubscriptionStorage.getSku() == sku) activeSubscriptionStorage.clear()
            cancelStorage.clear()
            return
        }
        if (product.type == Product.Type.SUBSCRIPTION) {
            val trialDays = TrialPeriods.parseTrialDays(product.introductoryPeriod)
            // The trial is stored in milliseconds: seven trial days give
            // TimeUnit.DAYS.toMillis(7), which is 604800000. In-app products save nothing here.
            activeSubscriptionStorage.saveSubscription(sku, TimeUnit.DAYS.toMillis(trialDays))
        }
        inappLogger.log("Purchased: $sku")
        purchaseNotificationCallback.onProductPurchased(product)
    }
}
