/*
 * Base class for a store-specific resolver. It keeps the product list and fills in each product's
 * details from the subclass's store lookups, then passes each product to storeProduct. Subclasses
 * also handle activity results, and they get the current activity from the ActivityProvider.
 */
package com.dradario.inapplibrary

import android.content.Intent

/**
 * Works with in-app purchase store.
 */
abstract class ActivityStoreResolver(private val activityProvider: ActivityProvider) :
    StoreResolver {

    /**
     * internal and mutable, so the library can fill it. findProduct and refreshProducts only see
     * products added here.
     */
    internal val products: MutableList<Product> = mutableListOf()

    /**
     * Returns a product with the [sku] if it exists, otherwise returns null.
     */
    override fun findProduct(sku: String): Product? =
        products.find { it.sku == sku }

    /**
     * Updates product details.
     * Updates the product's details such as price, title and description and stores
     * each product.
     */
    override fun refreshProducts() = products.forEach {
        it.price = this.getPrice(it.sku)
        // Converts micros to whole units: for example, 2,000,000 micros gives 2.
        it.priceAmount = this.getPriceAmountMicros(it.sku) / 1000000
        it.currency = this.getCurrency(it.sku)
        it.description = this.getDescription(it)
        it.title = this.getTitle(it.sku)
        it.type = this.getType(it.sku)
        it.introductoryPrice = this.getIntroductoryPrice(it.sku)
        it.introductoryPeriod = this.getIntroductoryPeriod(it.sku)
        // Called once per product, only after all of that product's fields have been set.
        this.storeProduct(it)
    }

    protected fun getProducts(): List<Product> = products

    fun getActivity() = activityProvider.getActivity()

    abstract fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

}
