/*
 * Holds the screen name and extra params that PurchaseTracker.logPurchaseScreenShow takes along
 * with the product ids.
 */
package com.app.plugins.purchase.arguments

data class BasePurchaseArguments(
    val screenName: String,
    val extraParams: Map<String, String>
)
