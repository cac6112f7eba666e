/*
 * Contracts the purchaser depends on: an optional current activity, cancel flags, the active
 * subscription store, and the init and purchase callbacks.
 */
package com.dradario.inapplibrary

import android.app.Activity

interface ActivityProvider {
    fun getActivity(): Activity?
}

/** Flags asking to drop a bought sku, or all of them, instead of keeping it active. */
interface CancelStorage {
    fun isNeedToCancel(): Boolean
    fun setNeedToCancel(needToCancel: Boolean)
    fun isCancelAllNeeded(): Boolean
    /**
     * BasePurchaser compares this with the bought sku only while isNeedToCancel is true.
     */
    fun getSkuForCancel(): String
    fun clear()
}

interface ActiveSubscriptionStorage {
    fun saveSubscription(sku: String, trialDurationInMillis: Long)
    fun getSku(): String?
    fun getTrialEndTime(): Long
    fun clear()
}

interface PurchaserInitListener {
    fun onPurchaserInitialized()
}

interface PurchaseNotificationCallback {
    fun onProductPurchased(product: Product)
}
