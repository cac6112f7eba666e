/*
 * Robolectric tests of Purchaser over a store built from two listings. The test class itself
 * serves as the init listener, logger and purchase callback, so every notification lands in its
 * fields. A purchase granted by the store reaches the purchaser, which reports it through
 * onProductPurchased, keeps a subscription in SharedPreferencesSubscriptionStorage, and drops
 * purchases flagged in CancelPurchaseStorage. Both storages sit on the app's shared preferences,
 * so new instances read the same values.
 */
package com.dradario.inapplibrary

import billing.StoreStandIn
import billing.StoreStandIn.Listing
import com.dradario.inapplibrary.logger.InappLogger
import com.dradario.inapplibrary.trial.TrialPeriods
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PurchaserTest : PurchaserInitListener, InappLogger, PurchaseNotificationCallback {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Prices are given in micros: 4_990_000 shows as "4.99 EUR" with priceAmount 4, as the first
     * test asserts. Only the subscription has an introductory price and period.
     */
    private val store = StoreStandIn(
        object : ActivityProvider { override fun getActivity() = null },
        listOf(
            Listing("pro_month", "Pro", "All features", 4_990_000, "EUR", Product.Type.SUBSCRIPTION, "0.99 EUR", "P1W"),
            Listing("coins", "Coins", "100 coins", 1_000_000, "USD", Product.Type.INAPP)
        )
    )
    private val bought = mutableListOf<String>()
    private val logged = mutableListOf<String>()
    private var initialized = false

    override fun onPurchaserInitialized() { initialized = true }
    override fun log(message: String) { logged += message }
    override fun onProductPurchased(product: Product) { bought += product.sku }
    private val products = listOf(Product("pro_month"), Product("coins"))
    private val cancel = CancelPurchaseStorage(app)
    private val active = SharedPreferencesSubscriptionStorage(app)

    private fun purchaser() = Purchaser(cancel, store, products, this, this, active, this)
    /**
     * Reads the three cancel values as one list so each check is a single assertion; the cleared
     * state is false, false and an empty sku.
     */
    private fun flags(storage: CancelStorage = cancel) = with(storage) { listOf(isNeedToCancel(), isCancelAllNeeded(), getSkuForCancel()) }

    @Test
    fun refreshesAndKeepsGrantedSubscription() {
        // Constructing the purchaser is enough for onPurchaserInitialized to have run and for the
        // store to hold the product list.
        val purchaser = Purchaser(app, store, products, this, this, this)
        assertTrue(initialized)
        assertEquals(
            listOf("4.99 EUR", 4L, "EUR", "All features", "Pro", Product.Type.SUBSCRIPTION, "0.99 EUR", "P1W"),
            with(store.findProduct("pro_month")!!) { listOf(price, priceAmount, currency, description, title, type, introductoryPrice, introductoryPeriod) }
        )
        assertEquals(products, store.storedProducts)

        // Starting a purchase records nothing: no sku is saved, no callback fires, and an
        // unrelated activity result is not handled.
        purchaser.purchase("pro_month")
        val prefs = app.getSharedPreferences("activeSubscriptionStorage", 0)
        assertFalse(prefs.contains("sku"))
        assertEquals(listOf<String>(), bought)
        assertFalse(purchaser.handleActivityResult(1, 0, null))

        val before = System.currentTimeMillis()
        store.grantPurchase("pro_month")
        assertEquals("pro_month", prefs.getString("sku", null))
        // The saved trial end is the grant time plus the 7 days of P1W, so subtracting 7 days must
        // land between the clock readings taken before and after the grant.
        val trialEnd = prefs.getLong("trialEndTime", 0) - TimeUnit.DAYS.toMillis(7)
        assertTrue(trialEnd in before..System.currentTimeMillis())
        assertEquals(listOf("pro_month"), bought)
    }

    @Test
    fun inappIsNotKeptAndUnknownSkuIgnored() {
        purchaser()
        // A granted in-app product is reported but not saved as a subscription; a sku outside
        // products is logged and not reported.
        store.grantPurchase("coins")
        store.grantPurchase("gems")
        assertEquals(listOf("coins"), bought)
        assertNull(active.getSku())
        assertTrue("Unknown sku bought: gems" in logged)
    }

    @Test
    fun cancelFlagsDropOnlyTheirPurchase() {
        // A cancel flag for one sku lets other purchases through and is cleared once it drops its
        // own purchase, which also clears the saved subscription. Cancel-all is spent on the next
        // grant, here coins, and still clears the saved subscription. Only the two unflagged
        // pro_month grants reach bought.
        purchaser()
        cancel.setNeedToCancel(true)
        cancel.setSkuForCancel("coins")
        store.grantPurchase("pro_month")
        assertEquals("pro_month", active.getSku())

        store.grantPurchase("coins")
        assertEquals("pro_month", active.getSku())
        assertEquals(listOf(false, false, ""), flags())

        cancel.setNeedToCancel(true)
        cancel.setSkuForCancel("pro_month")
        store.grantPurchase("pro_month")
        assertNull(active.getSku())

        store.grantPurchase("pro_month")
        cancel.setNeedToCancelAll(true)
        store.grantPurchase("coins")
        assertNull(active.getSku())
        assertEquals(listOf(false, false, ""), flags())
        assertEquals(listOf("pro_month", "pro_month"), bought)
    }

    @Test
    fun trialDaysCountOnlyDaysAndWeeks() {
        // Only day and week parts count: P1W3D is 7 + 3 = 10, while months, years, an empty string
        // and free text all give 0.
        val cases = mapOf("P3D" to 3L, "P1W" to 7L, "P1W3D" to 10L, "P1M" to 0L, "P1Y" to 0L, "" to 0L, "7 days" to 0L)
        assertEquals(cases, cases.mapValues { TrialPeriods.parseTrialDays(it.key) })
    }

    @Test
    fun storagesKeepValues() {
        cancel.setNeedToCancel(true)
        cancel.setNeedToCancelAll(true)
        cancel.setSkuForCancel("coins")
        // Even with 0 as the second argument, the trial end read back is positive.
        active.saveSubscription("pro_month", 0)
        // Fresh instances over the same preferences must read what the first ones wrote.
        val activeAgain = SharedPreferencesSubscriptionStorage(app)
        assertEquals(listOf(true, true, "coins"), flags(CancelPurchaseStorage(app)))
        assertEquals("pro_month", activeAgain.getSku())
        assertTrue(activeAgain.getTrialEndTime() > 0)

        CancelPurchaseStorage(app).clear()
        activeAgain.clear()
        assertEquals(listOf(false, false, ""), flags())
        assertEquals(null to 0L, active.getSku() to active.getTrialEndTime())
    }
}
