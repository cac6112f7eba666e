/*
 * Robolectric tests of the promo library against a local PromoServer. The config loader is checked
 * for its request, ETag revalidation and cache and default fallbacks, partly through the Amplitude
 * events it stores. The banner and HTML promo activities are checked for the result they finish
 * with: clicked, cancelled or error. Each promo activity is launched as a host would launch it: a
 * PromoActivity host starts it, and the started intent is replayed into a Robolectric controller.
 * The main looper runs only when the tests pump it with waitUntil or idleFor.
 */
package com.dradario.custompromos

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import app.HostApplication
import app.info.DeviceInfoProvider
import com.amplitude.api.StoredEvents
import com.amplitude.api.name
import com.amplitude.api.properties
import com.dradario.custompromos.config.entities.data.ConfigRequestEntity
import com.dradario.custompromos.loader.ConfigLoader
import com.dradario.custompromos.loader.ConfigLoaderListener
import com.dradario.custompromos.loader.ConfigResponse
import com.dradario.custompromos.loader.ConfigResponse.Source
import com.dradario.custompromos.loader.DeviceConfigRequestDataProvider
import com.dradario.custompromos.promos.activities.BannerActivity
import com.dradario.custompromos.promos.activities.BasePromoActivity
import com.dradario.custompromos.promos.activities.HtmlActivity
import com.dradario.custompromos.promos.activities.PromoActivity
import com.dradario.custompromos.promos.activities.PromoActivity.Companion.RESULT_CANCELED
import com.dradario.custompromos.promos.activities.PromoActivity.Companion.RESULT_CLICKED
import com.dradario.custompromos.promos.activities.PromoActivity.Companion.RESULT_ERROR
import com.dradario.custompromos.promos.activities.startBannerActivity
import com.dradario.custompromos.promos.activities.startHtmlActivity
import java.time.Duration
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import promo.sdk.core.R
import promo.sdk.core.data.config.content.BannerGraphicalContentConfig
import promo.sdk.core.data.config.content.HtmlGraphicalContentConfig
import promo.sdk.core.di.dependencies.PromosDependencies
import promo.sdk.core.result.PromoActivityResultListenerRegistry.PromoActivityResultListener
import promo.server.PromoServer

@RunWith(RobolectricTestRunner::class)
class PromoTest {

    /**
     * An empty PromoActivity subclass gives the tests a concrete host that can start promo
     * activities and receive their results.
     */
    class HostActivity : PromoActivity()

    private val app = RuntimeEnvironment.getApplication() as HostApplication
    /**
     * One campaign; a remote response's body is asserted to equal this string exactly.
     */
    private val config = """{"campaigns":[{"id":"spring"}]}"""

    @Before
    fun clearEvents() = StoredEvents.clear()

    @Test
    fun configIsLoadedRevalidatedByETagAndFallsBackToCache() = PromoServer(config).use { server ->
        val info = DeviceInfoProvider(app, null)
        val loader = ConfigLoader.create(app, server.url("/config"), "promo_config.json", 10, info, app.repository)

        val remote = load(loader)
        // Pairing source with body lets one assertion check both; the first load must come from
        // the network.
        assertEquals(Source.REMOTE to config, remote.source to remote.body)
        val first = server.requests.single()
        assertEquals("POST /config", "${first.method} ${first.path}")
        assertTrue(first.getHeader("Content-Type")!!.startsWith("application/json"))
        assertTrue(first.getHeader("User-Agent")!!.endsWith("/1.0/1.0.0"))
        // The sent body is decoded and compared with an entity built afresh from the same app and
        // device info, so the loader must send exactly that entity.
        val entity = Json.decodeFromString(ConfigRequestEntity.serializer(), first.body.readUtf8())
        assertEquals(DeviceConfigRequestDataProvider(app, info).buildConfigRequestEntity(), entity)

        // The system may clear the cache dir at any time; the cached config outlives it.
        app.cacheDir.deleteRecursively()
        val notModified = load(loader)
        // The second request must carry the first response's ETag as If-None-Match; the 304 answer
        // then yields the cached body marked CACHE.
        assertEquals(remote.etag, server.requests[1].getHeader("If-None-Match"))
        assertEquals(Source.CACHE to config, notModified.source to notModified.body)

        // Closing the server makes the third load fail to connect, and offline() makes the fourth
        // fail before any request; both still answer from the cache.
        server.close()
        assertEquals(Source.CACHE, load(loader).source)
        offline()
        assertEquals(Source.CACHE, load(loader).source)

        // Each load stores a request event followed by a result event, so chunks of two give one
        // result string per load, in load order.
        val results = configEvents().chunked(2).map { (request, result) ->
            assertEquals("promo_config_request", request.first)
            assertEquals("promo_config_request_result", result.first)
            result.second
        }
        assertEquals("success", results[0])
        // The 304 revalidation is logged as a failed remote load even though the load itself
        // answers from the cache.
        assertEquals("errorMessage: Failed to load remote config. Error code: 304", results[1])
        assertTrue(results[2], results[2].startsWith("errorMessage: Failed to connect"))
        // drop(3) leaving exactly one entry also proves there were four loads and no more.
        assertEquals(listOf("network is not available"), results.drop(3))
    }

    @Test
    fun failedLoadWithNothingCachedGivesBundledDefault() = PromoServer(config).use { server ->
        val loader = ConfigLoader.create(app, server.url("/missing"), "promo_config.json", 10, DeviceInfoProvider(app, null), app.repository)
        val response = load(loader)
        // Nothing is cached in a fresh test, so the 404 falls through to the bundled default with
        // an empty campaign list. The request event has no result property, hence the empty string
        // from optString.
        assertEquals(Source.DEFAULT to """{"campaigns":[]}""", response.source to response.config.toString())
        assertEquals(
            listOf("promo_config_request" to "", "promo_config_request_result" to "errorMessage: Failed to load remote config. Error code: 404"),
            configEvents()
        )
    }

    @Test
    fun bannerShowsLoadedImageAndClickEndsClicked() = PromoServer(config).use { server ->
        PromosDependencies().install(app)
        val banner = openBanner(server.url("/banner.png"), 10)
        // The progress bar turning GONE marks the end of loading; only then is the drawable
        // checked, and the server must have seen exactly one GET.
        waitUntil { banner.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertNotNull(banner.findViewById<ImageView>(R.id.ivPromo).drawable)
        assertEquals("GET /banner.png", server.requests.single().let { "${it.method} ${it.path}" })

        // A click on the image ends the activity with RESULT_CLICKED.
        banner.findViewById<View>(R.id.ivPromo).performClick()
        assertEquals(RESULT_CLICKED, resultOf(banner))
    }

    @Test
    fun bannerCloseAndBackEndCancelled() {
        // Neither case advances the looper by the 10-second timeout, so the result comes from the
        // close button or the back press alone.
        val closed = openBanner("http://localhost/banner.png", 10)
        closed.findViewById<View>(R.id.ivClose).performClick()
        assertEquals(RESULT_CANCELED, resultOf(closed))

        val backed = openBanner("http://localhost/banner.png", 10)
        backed.onBackPressed()
        assertEquals(RESULT_CANCELED, resultOf(backed))
    }

    @Test
    fun bannerEndsWithErrorOnMissingExtrasTimeoutOrFailedLoad() = PromoServer(config).use { server ->
        val noExtras = Robolectric.buildActivity(BannerActivity::class.java, Intent(app, BannerActivity::class.java)).create().get()
        assertEquals(RESULT_ERROR, resultOf(noExtras))

        val timedOut = openBanner(server.url("/banner.png"), 5)
        // Advancing the paused main looper by exactly the 5-second timeout fires it, so the banner
        // ends with RESULT_ERROR.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(RESULT_ERROR, resultOf(timedOut))

        // Stopped before its timeout, a banner waits; started again, its timeout runs anew.
        val stopped = bannerController(server.url("/banner.png"), 5).pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(stopped.get().isFinishing)
        stopped.restart().resume()
        // A fresh 5 seconds after resume fires the timeout, so it is counted again from the
        // restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(RESULT_ERROR, resultOf(stopped.get()))

        PromosDependencies().install(app)
        val missing = openBanner(server.url("/missing.png"), 10)
        // waitUntil pumps the main looper until the failed 404 load has finished the activity.
        waitUntil { missing.isFinishing }
        assertEquals(RESULT_ERROR, resultOf(missing))
    }

    @Test
    fun htmlShowsPageAndFollowedLinkEndsClicked() = PromoServer(config).use { server ->
        val html = openHtml(server.url("/promo.html"), 5)
        val webView = html.findViewById<WebView>(R.id.wvPromo)
        // The client is taken from the shadow so the test can drive page events by hand, since
        // Robolectric's WebView loads nothing itself.
        val client = shadowOf(webView).webViewClient
        assertEquals(server.url("/promo.html"), shadowOf(webView).lastLoadedUrl)

        // Reporting the page finished hides the progress bar and stops the timeout: five seconds
        // later the activity is still open.
        client.onPageFinished(webView, server.url("/promo.html"))
        assertEquals(View.GONE, html.findViewById<View>(R.id.progressBar).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(!html.isFinishing)

        // A link followed from the page is overridden (true is returned) and ends the activity as
        // clicked.
        assertTrue(client.shouldOverrideUrlLoading(webView, linkRequest("https://first-studio.example")))
        assertEquals(RESULT_CLICKED, resultOf(html))
    }

    @Test
    fun htmlTimeoutEndsWithError() {
        // With no page-finished call, the 5-second timeout ends the HTML promo with an error.
        val html = openHtml("http://localhost/promo.html", 5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(RESULT_ERROR, resultOf(html))
    }

    @Test
    fun promoActivityHandsEachResultToItsListeners() {
        val host = host()
        val heard = mutableListOf<String>()
        // Two listeners are added; both must hear the single result, in the order they were added,
        // each tagged with its index.
        repeat(2) { n ->
            host.addResultListener(object : PromoActivityResultListener {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                    heard += "$n: $requestCode $resultCode ${data?.getIntExtra(PromoActivity.RESULT_NAME, -1)}"
                }
            })
        }
        host.startHtmlActivity(HtmlGraphicalContentConfig("http://localhost/promo.html", 5), 1, "spring")
        val result = Intent().putExtra(PromoActivity.RESULT_NAME, RESULT_CLICKED)
        // Hands the host a result for the intent it started, as if the promo activity had ended
        // clicked.
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivity, Activity.RESULT_OK, result)
        val code = BasePromoActivity.REQUEST_CODE_PROMO_HTML
        // -1 is the value of Activity.RESULT_OK; the request code heard is
        // REQUEST_CODE_PROMO_HTML.
        assertEquals(listOf("0: $code -1 $RESULT_CLICKED", "1: $code -1 $RESULT_CLICKED"), heard)
    }

    /**
     * Turns the loader's callback into a return value: the listener keeps the response, waitUntil
     * pumps the main looper until it arrives, and onError fails the test at once.
     */
    private fun load(loader: ConfigLoader): ConfigResponse {
        var delivered: ConfigResponse? = null
        loader.load(object : ConfigLoaderListener {
            override fun onComplete(response: ConfigResponse) {
                delivered = response
            }

            override fun onError() = throw AssertionError("no config")
        })
        waitUntil { delivered != null }
        return delivered!!
    }

    /**
     * Returns this test's config events as name and result pairs; optString gives an empty string
     * for events with no result property, such as request events.
     */
    private fun configEvents() =
        StoredEvents.all().filter { it.name.startsWith("promo_config") }
            .map { it.name to it.properties.optString("result") }

    /**
     * Clearing the active network info makes the connectivity service report no network, which
     * gives the "network is not available" result.
     */
    private fun offline() =
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /**
     * setup() takes the host through create, start and resume, so it can start activities.
     */
    private fun host() = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    private fun openBanner(url: String, timeoutSeconds: Int) = bannerController(url, timeoutSeconds).get()

    /**
     * Builds the banner from the intent the host actually started, so its extras are the ones
     * startBannerActivity wrote. Returning the controller lets a test drive the lifecycle further.
     */
    private fun bannerController(url: String, timeoutSeconds: Int): ActivityController<BannerActivity> {
        val host = host()
        host.startBannerActivity(BannerGraphicalContentConfig(url, timeoutSeconds), 1, "spring")
        return Robolectric.buildActivity(BannerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    private fun openHtml(url: String, timeoutSeconds: Int): HtmlActivity {
        val host = host()
        host.startHtmlActivity(HtmlGraphicalContentConfig(url, timeoutSeconds), 1, "spring")
        return Robolectric.buildActivity(HtmlActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * Every result check also asserts that the activity has finished; -1 comes back if the result
     * intent lacks RESULT_NAME.
     */
    private fun resultOf(activity: PromoActivity): Int {
        assertTrue(activity.isFinishing)
        return shadowOf(activity).resultIntent.getIntExtra(PromoActivity.RESULT_NAME, -1)
    }

    /**
     * A main-frame GET with a gesture and no redirect, as a user's tap on a link would produce.
     */
    private fun linkRequest(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), running the main looper each round so
     * posted callbacks fire. It fails the test if the condition never holds.
     */
    private fun waitUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting")
    }
}
