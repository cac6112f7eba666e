/*
 * Runs Purchaser once inside a real MainActivity and prints each notification, as an example of
 * wiring the library. The store gets the activity through an ActivityProvider. The purchaser gets
 * the listed product, an init listener, a logger and a purchase callback.
 */
package start

import app.MainActivity
import billing.StoreStandIn
import com.dradario.inapplibrary.ActivityProvider
import com.dradario.inapplibrary.Product
import com.dradario.inapplibrary.PurchaseNotificationCallback
import com.dradario.inapplibrary.Purchaser
import com.dradario.inapplibrary.PurchaserInitListener
import com.dradario.inapplibrary.logger.InappLogger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The in-app library's example caller: a purchaser over the store stand-in, which is unpaid. */
@RunWith(RobolectricTestRunner::class)
class InappExample {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val store = StoreStandIn(
            object : ActivityProvider {
                override fun getActivity() = activity
            },
            listOf(StoreStandIn.Listing("pro_month", "Pro", "All features", 4_990_000, "EUR", Product.Type.SUBSCRIPTION, "0", "P1W"))
        )
        val purchaser = Purchaser(
            activity, store, listOf(Product("pro_month")),
            object : PurchaserInitListener {
                // Prints the formatted price the store holds for pro_month once the purchaser is
                // ready, or null if the product is missing.
                override fun onPurchaserInitialized() = println("purchaser ready: ${store.findProduct("pro_month")?.price}")
            },
            object : InappLogger {
                override fun log(message: String) = println("inapp: $message")
            },
            object : PurchaseNotificationCallback {
                override fun onProductPurchased(product: Product) = println("bought: ${product.title}")
            }
        )
        purchaser.purchase("pro_month")
        // Prints whether the purchaser took an activity result with request code 1; PurchaserTest
        // asserts the same call returns false.
        println("store result handled: ${purchaser.handleActivityResult(1, 0, null)}")
    }
}
