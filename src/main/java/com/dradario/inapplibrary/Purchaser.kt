/*
 * Purchaser adds activity-result forwarding to BasePurchaser. All purchasing work is handed to the
 * store resolver and the base class. The secondary constructor builds both default storages from a
 * Context. The primary constructor accepts a custom CancelStorage and a custom
 * ActiveSubscriptionStorage instead.
 */
package com.dradario.inapplibrary

import android.content.Context
import android.content.Intent
import com.dradario.inapplibrary.logger.InappLogger

/**
 * Works with an in-app store through [androidStoreResolver], which handles calls to the
 * store api.
 */
class Purchaser<ASRes : ActivityStoreResolver>(
    cancelStorage: CancelStorage,
    private val androidStoreResolver: ASRes,
    products: List<Product>,
    purchaserInitListener: PurchaserInitListener,
    inappLogger: InappLogger,
    activeSubscriptionStorage: ActiveSubscriptionStorage,
    purchaseNotificationCallback: PurchaseNotificationCallback
) : BasePurchaser<ASRes>(
    cancelStorage,
    androidStoreResolver,
    products,
    purchaserInitListener,
    inappLogger,
    activeSubscriptionStorage,
    purchaseNotificationCallback
) {

    /**
     * Convenience constructor: both storages are backed by preferences and built from context, and
     * all other arguments are passed through unchanged.
     */
    constructor(
        context: Context,
        androidStoreResolver: ASRes,
        products: List<Product>,
        purchaserInitListener: PurchaserInitListener,
        inappLogger: InappLogger,
        purchaseNotificationCallback: PurchaseNotificationCallback
    ) : this(
        CancelPurchaseStorage(context),
        androidStoreResolver,
        products,
        purchaserInitListener,
        inappLogger,
        SharedPreferencesSubscriptionStorage(context),
        purchaseNotificationCallback
    )

    /**
     * Passes activity result to the store resolver and returns its result.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // The Boolean is passed through unchanged from the resolver.
        return androidStoreResolver.handleActivityResult(requestCode, resultCode, data)
    }
}
