/*
 * Walks through the promo library as a host app would. The config is loaded twice from a local
 * PromoServer. Then, with dependencies installed, a banner is started from a PromoActivity host
 * and clicked. Each step is printed instead of asserted.
 */
package start

import android.os.Looper
import android.view.View
import android.widget.ImageView
import app.HostApplication
import app.info.DeviceInfoProvider
import com.dradario.custompromos.loader.ConfigLoader
import com.dradario.custompromos.loader.ConfigLoaderListener
import com.dradario.custompromos.loader.ConfigResponse
import com.dradario.custompromos.promos.activities.BannerActivity
import com.dradario.custompromos.promos.activities.PromoActivity
import com.dradario.custompromos.promos.activities.startBannerActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import promo.sdk.core.R
import promo.sdk.core.data.config.content.BannerGraphicalContentConfig
import promo.sdk.core.di.dependencies.PromosDependencies
import promo.server.PromoServer

/** The promo library's example caller: loads the config, then shows a banner and clicks it. */
@RunWith(RobolectricTestRunner::class)
class PromoExample {

    class HostActivity : PromoActivity()

    @Test
    fun run() = PromoServer("""{"campaigns": [{"id": "spring", "image": "/banner.png"}]}""").use { server ->
        val app = RuntimeEnvironment.getApplication() as HostApplication
        val loader = ConfigLoader.create(app, server.url("/config"), "promo_config.json", 10, DeviceInfoProvider(app, null), app.repository)
        /**
         * Loading twice shows the source of each response; PromoTest shows that a second load
         * revalidates and answers from CACHE.
         */
        repeat(2) {
            var done = false
            loader.load(object : ConfigLoaderListener {
                override fun onComplete(response: ConfigResponse) {
                    println("config from ${response.source}: ${response.config}")
                    done = true
                }

                override fun onError() {
                    println("config failed")
                    done = true
                }
            })
            // Each load must finish before the next one begins; onError also sets done, so a
            // failed load doesn't stall the loop.
            waitUntil { done }
        }

        PromosDependencies().install(app)
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host.startBannerActivity(BannerGraphicalContentConfig(server.url("/banner.png"), 10), 1, "spring")
        /**
         * The intent the host started is replayed into BannerActivity, so it carries the config
         * extras startBannerActivity wrote.
         */
        val banner = Robolectric.buildActivity(BannerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        waitUntil { banner.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        println("banner shown: ${banner.findViewById<ImageView>(R.id.ivPromo).drawable}")
        banner.findViewById<View>(R.id.ivPromo).performClick()
        /**
         * -1 comes back if no result was set under RESULT_NAME, and it is printed as is.
         */
        val result = shadowOf(banner).resultIntent.getIntExtra(PromoActivity.RESULT_NAME, -1)
        println("banner result: ${if (result == PromoActivity.RESULT_CLICKED) "clicked" else result.toString()}")
    }

    /**
     * Gives up silently after 100 rounds of 50 ms (about 5 seconds), so the run goes on and prints
     * whatever state it reached.
     */
    private fun waitUntil(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }
}
