/*
 * Keyed by sku: as a data class it compares and hashes by sku only, because the mutable detail
 * fields declared in the body are left out.
 */
package com.dradario.inapplibrary

/**
 * A product by its [sku]; the store fills the details on refresh.
 */
data class Product(val sku: String) {
    var price: String = ""
    var priceAmount: Long = 0
    var currency: String = ""
    var description: String = ""
    var title: String = ""
    var type: Type = Type.INAPP
    var introductoryPrice: String = ""
    /** An ISO-8601 period such as P7D; empty when there is no trial. */
    var introductoryPeriod: String = ""

    enum class Type { INAPP, SUBSCRIPTION }
}
