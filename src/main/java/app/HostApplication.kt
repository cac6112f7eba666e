/*
 * Builds the app-wide objects once, in onCreate: the analytics config with two filtering analysts
 * and one plain analyst, the purchase tracker, the session monitor, and the app info backed by
 * shared preferences; then it starts the consent library and the device id. Plugins and
 * MainActivity reach these through the interfaces this class implements, so onCreate must have run
 * before any of them reads them.
 */
package app

import analytics.EventFilter
import analytics.amplitude.AmplitudeAnalyst
import analytics.appsflyer.AppsFlyerAnalyst
import analytics.appsflyer.AppsFlyerAnalystParams
import analytics.yandex.AppMetricaAnalystParams
import analytics.yandex.YandexMetricaAnalyst
import android.app.Application
import android.util.Log
import app.analytics.AnalyticsComponents
import app.consent.ConsentHost
import app.consent.ConsentInitializer
import app.info.AppInfo
import app.info.AppInfoProvider
import app.preferences.PreferenceProvider
import app.session.promo.SessionNumberMigrationStrategy
import app.session.tracking.SessionMonitor
import com.app.analytics.AnalyticsConfig
import com.app.analytics.purchase.PurchaseTracker
import com.dradario.app.R
import com.dradario.gdpr.android.controller.ScreenOrientation
import com.dradario.gdpr.base.AccessMode
import com.dradario.gdpr.base.AppLegalInfo
import com.dradario.gdpr.base.ConsentConfig
import com.dradario.gdpr.base.Policy
import com.dradario.gdpr.base.Theme
import com.dradario.id.android.DradarioIdManager

/**
 * The app: starts session tracking, the analytics SDK wrappers and the consent library, and
 * gives the plugins their components. Keys and ids come from res/values/settings.xml.
 */
class HostApplication : Application(), AnalyticsComponents, ConsentHost {

    /**
     * These are assigned only in onCreate; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var tracker: SessionMonitor
    override lateinit var analyticsConfig: AnalyticsConfig
    lateinit var purchaseTracker: PurchaseTracker
    override lateinit var appInfo: AppInfo

    override val consentConfig = ConsentConfig(AccessMode(Theme.LIGHT))
    override val policy: Policy = Policy.ByRegion
    override val legalInfo: AppLegalInfo = AppLegalInfo.Primary
    /**
     * requestCode and appName are getters, so each read goes back to the resources.
     */
    override val requestCode get() = resources.getInteger(R.integer.consent_request_code)
    override val appName: String get() = getString(R.string.app_name)

    override fun onCreate() {
        super.onCreate()
        // Always true here, so every filtering analyst starts with user tracking on until
        // AnalyticsConfig.setConsent changes it.
        val userTracking = true
        val logging = resources.getBoolean(R.bool.analytics_logging)
        // onEach hands back the same list after setting each analyst's logging from the
        // analytics_logging resource flag. The Amplitude analyst gets a filter that admits every
        // event.
        analyticsConfig = AnalyticsConfig(
            eventAnalysts = listOf(
                AmplitudeAnalyst(this, getString(R.string.amplitude_api_key), true, EventFilter { _, _ -> true }, userTracking),
                AppsFlyerAnalyst(this, AppsFlyerAnalystParams(getString(R.string.appsflyer_dev_key)), userTracking)
            ).onEach { it.setLoggingEnabled(logging) },
            analysts = listOf(YandexMetricaAnalyst(this, AppMetricaAnalystParams(getString(R.string.appmetrica_api_key))))
                .onEach { it.setLoggingEnabled(logging) }
        )
        purchaseTracker = PurchaseTracker(repository)
        // Started right after it is built, with the StartFromZero migration strategy.
        tracker = SessionMonitor(this, sessionNumberMigrationStrategy = SessionNumberMigrationStrategy.StartFromZero)
        tracker.start()

        val preferences = PreferenceProvider(getSharedPreferences("app_info", MODE_PRIVATE))
        appInfo = AppInfoProvider(this, preferences.stringHolder("initial_version_name"), preferences.nullableLongHolder("reset_time"))
        appInfo.saveVersionName()
        appInfo.markResetTime()
        // Runs only after every lateinit field has been set, so the host passed here is complete.
        ConsentInitializer.initialize(this, ScreenOrientation.DefaultOrientation)
        // The id provider has an id to answer with once the device id is taken.
        DradarioIdManager.init(this)
        DradarioIdManager.fetchIdAsync { Log.i("HostApplication", "Device id: $it") }
    }
}
