/*
 * Stand-in for the in-app billing store, a service that is not rebuilt here. It lists the
 * products it is given and answers unpaid: a purchase flow buys nothing, and only a test's own
 * call to grantPurchase reports a sku as bought.
 */
package billing

import android.content.Intent
import com.dradario.inapplibrary.ActivityProvider
import com.dradario.inapplibrary.ActivityStoreResolver
import com.dradario.inapplibrary.Product

class StoreStandIn(activityProvider: ActivityProvider, listings: List<Listing>) :
    ActivityStoreResolver(activityProvider) {

    data class Listing(
        val sku: String,
        val title: String,
        val description: String,
        val priceAmountMicros: Long,
        val currency: String,
        val type: Product.Type,
        val introductoryPrice: String = "",
        val introductoryPeriod: String = ""
    )

    private val listings = listings.associateBy { it.sku }
    private var purchaseListener: (String) -> Unit = {}
    val storedProducts = mutableListOf<Product>()

    private fun listing(sku: String) = listings.getValue(sku)

    override fun getPrice(sku: String) = "%.2f %s".format(listing(sku).priceAmountMicros / 1e6, listing(sku).currency)
    override fun getPriceAmountMicros(sku: String) = listing(sku).priceAmountMicros
    override fun getCurrency(sku: String) = listing(sku).currency
    override fun getDescription(product: Product) = listing(product.sku).description
    override fun getTitle(sku: String) = listing(sku).title
    override fun getType(sku: String) = listing(sku).type
    override fun getIntroductoryPrice(sku: String) = listing(sku).introductoryPrice
    override fun getIntroductoryPeriod(sku: String) = listing(sku).introductoryPeriod

    override fun storeProduct(product: Product) {
        storedProducts += product
    }

    /** Unpaid: the flow ends with nothing bought. */
    override fun purchase(sku: String) {}

    override fun setPurchaseListener(listener: (String) -> Unit) {
        purchaseListener = listener
    }

    /** For tests only: reports [sku] as bought. */
    fun grantPurchase(sku: String) = purchaseListener(sku)

    /** The stand-in opens no store screen, so no result is its own. */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
}
