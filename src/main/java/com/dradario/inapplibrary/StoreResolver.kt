/*
 * Wraps the store behind sku-based getters, product refresh and storage, and purchases;
 * BasePurchaser sets one listener and receives the bought skus through it.
 */
package com.dradario.inapplibrary

/**
 * The in-app store: product details, purchases, and the bought skus it reports.
 */
interface StoreResolver {
    /**
     * BasePurchaser treats a null result as an unknown sku and ignores the purchase.
     */
    fun findProduct(sku: String): Product?
    fun refreshProducts()
    fun getPrice(sku: String): String
    fun getPriceAmountMicros(sku: String): Long
    fun getCurrency(sku: String): String
    fun getDescription(product: Product): String
    fun getTitle(sku: String): String
    fun getType(sku: String): Product.Type
    fun getIntroductoryPrice(sku: String): String
    fun getIntroductoryPeriod(sku: String): String
    fun storeProduct(product: Product)

    /** Starts the store's purchase flow for [sku]. */
    fun purchase(sku: String)

    /** [listener] hears each sku that the store reports as bought. */
    fun setPurchaseListener(listener: (String) -> Unit)
}
