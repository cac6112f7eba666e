/*
 * Robolectric tests for the host app's analytics, driven through the Flutter method channels that
 * Dart uses and checked through Amplitude's stored events, AppMetrica's service reports and
 * AppsFlyer's log. Starting MainActivity builds the Flutter engine with its channel handlers; call
 * then sends a MethodCall over the engine's binary messenger and turns the reply into a comparable
 * value. Events are logged on other threads, so every read goes through waitFor, which drains the
 * main looper and then sleeps before reading. Other tests build the session store,
 * CommonEventHandler and the analyst wrappers directly, without an activity.
 */
package app.analytics

import analytics.EventFilter
import analytics.amplitude.AmplitudeAnalyst
import analytics.appsflyer.AppsFlyerAnalyst
import analytics.appsflyer.AppsFlyerAnalystParams
import android.content.ComponentName
import android.os.Bundle
import android.os.Looper
import app.HostApplication
import app.MainActivity
import app.analytics.common.CommonEventHandler
import app.analytics.logger.AnalyticsLogger
import app.session.promo.SessionNumberMigrationStrategy
import app.session.store.SharedPrefsSessionNumber
import app.session.tracking.SessionNumber
import com.amplitude.api.StoredEvents
import com.amplitude.api.name
import com.amplitude.api.properties
import com.app.analytics.events.model.boarding.BoardingPassed
import com.yandex.metrica.IMetricaService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.time.Duration
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    /**
     * Read again on each access; the cast ties these tests to HostApplication as the test
     * application, which also owns the session tracker.
     */
    private val app get() = RuntimeEnvironment.getApplication() as HostApplication

    /**
     * Emptied before each test so that logged() starts from an empty list.
     */
    @Before
    fun clearEvents() = StoredEvents.clear()

    /**
     * Each event becomes its name followed by its properties as JSON, the form used by the
     * expected strings such as "bi_install {}".
     */
    private fun logged() = waitFor { StoredEvents.all().map { "${it.name} ${it.properties}" } }

    private fun <T> waitFor(read: () -> T): T {
        // The idle runs work posted to the main thread; the 200 ms sleep gives background logging
        // time to store events before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(200)
        return read()
    }

    /** Sends a call as Dart does and returns the reply, or the error code and message. */
    private fun MainActivity.call(channel: String, method: String, arguments: Any?): Any? {
        // Stays "no reply" when the handler does not answer before invokeMethod returns.
        var reply: Any? = "no reply"
        flutterEngine.binaryMessenger.invokeMethod(channel, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            // Errors become "code message", as in "101 Argument 'eventParams' is missing or not a
            // Map".
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "$errorCode $errorMessage" }
            override fun notImplemented() { reply = "not implemented" }
        })
        return reply
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun startLogsCommonEventsAndFirstSessionOnceAcrossRotation() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val started = listOf("onboarding_repeat {\"will_repeat\":\"true\"}", "bi_install {}", "bi_install_aso {}", "bi_startup {}", "sessions_start_1 {}", "day_1_session {}")
        assertEquals(started, logged())
        RuntimeEnvironment.setQualifiers("+land")
        // Recreating the activity for landscape adds no events, so the startup events and the
        // first session are logged once, not once for each activity created.
        controller.configurationChange()
        assertEquals(started, logged())
    }

    @Test
    fun sendAnalyticsEventLogsStringValuesOrAnswersAnError() {
        val activity = start()
        StoredEvents.clear()
        // Numbers and booleans in eventParams are logged as strings, 3 as "3" and true as "true";
        // an eventParams that is not a Map answers error 101 and logs nothing.
        assertEquals(null, activity.call("analytics", "sendAnalyticsEvent", mapOf("eventName" to "level", "eventParams" to mapOf("n" to 3, "hard" to true))))
        assertEquals("101 Argument 'eventParams' is missing or not a Map", activity.call("analytics", "sendAnalyticsEvent", mapOf("eventName" to "level", "eventParams" to "3")))
        assertEquals(listOf("level {\"n\":\"3\",\"hard\":\"true\"}"), logged())
    }

    @Test
    fun consentStatusSwitchesTracking() {
        // AppMetrica's reports to its service: the event, then the reporter's settings.
        val reports = mutableListOf<String>()
        // Only d records anything; the synchronized blocks here and in sent guard reports between
        // the thread that delivers reports and the test thread.
        val metricaService = object : IMetricaService.a() {
            override fun a(type: String, pid: Int, psid: String, data: Bundle) {}
            override fun b(data: Bundle) {}
            override fun c(data: Bundle) {}
            override fun d(data: Bundle) = synchronized(reports) { reports += "${data.get("CounterReport.Object")} ${data.get("COUNTER_CFG_OBJ")}" }
        }
        // When AppMetrica binds its service component, Robolectric hands it this stub, so its
        // reports land in reports.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, "com.yandex.metrica.MetricaService"), metricaService)
        val activity = start()
        // Amplitude sends, with each event, the data that it is told not to track.
        val untracked = { name: String ->
            StoredEvents.all().single { it.name == name }.getJSONObject("api_properties").optJSONObject("tracking_options")?.toString()
        }
        // With consent withdrawn, Amplitude marks city, IP address and lat/lng as not tracked for
        // the next event; after consent is granted, tracking_options is absent.
        activity.call("analytics", "updatePrivacyConsentStatus", mapOf("consentGranted" to false))
        activity.call("analytics", "sendAnalyticsEvent", mapOf("eventName" to "while_off", "eventParams" to emptyMap<String, Any>()))
        assertEquals("{\"city\":false,\"ip_address\":false,\"lat_lng\":false}", untracked("while_off"))
        activity.call("analytics", "updatePrivacyConsentStatus", mapOf("consentGranted" to true))
        activity.call("analytics", "sendAnalyticsEvent", mapOf("eventName" to "while_on", "eventParams" to emptyMap<String, Any>()))
        assertEquals(null, untracked("while_on"))
        // Picks the event name and the CFG_STATISTICS_SENDING flag out of a report, giving pairs
        // such as "while_off false".
        val sending = Regex("event: (while_\\w+).*CFG_STATISTICS_SENDING=(\\w+)")
        val sent = { synchronized(reports) { reports.mapNotNull { sending.find(it)?.destructured?.let { (event, on) -> "$event $on" } } } }
        // Polls up to 25 times, each a looper idle plus a 200 ms sleep, so both reports get about
        // five seconds to arrive.
        repeat(25) { if (sent().size < 2) waitFor { } }
        assertEquals(listOf("while_off false", "while_on true"), sent())
        // Null arguments give the same error 101 as a wrong type.
        assertEquals("101 Argument 'consentGranted' is missing or not a Boolean", activity.call("analytics", "updatePrivacyConsentStatus", null))
    }

    @Test
    fun commonAppEventsReachTheBoardingHandlers() {
        val activity = start()
        StoredEvents.clear()
        activity.call("analytics", "handleCommonAppEvent", mapOf("eventName" to "boardingShown"))
        // pageNumber 2 is logged as the string property "page":"2".
        activity.call("analytics", "handleCommonAppEvent", mapOf("eventName" to "boardingPageOpened", "pageNumber" to 2))
        activity.call("analytics", "handleCommonAppEvent", mapOf("eventName" to "boardingPassed", "withPurchase" to false))
        // The app's onboarding repeats, so each pass is logged.
        activity.call("analytics", "handleCommonAppEvent", mapOf("eventName" to "boardingPassed", "withPurchase" to true))
        // An unknown event name answers error 103 and a missing pageNumber answers error 101;
        // neither adds an event to the list below.
        assertEquals("103 Undefined app event type: boardingSkipped", activity.call("analytics", "handleCommonAppEvent", mapOf("eventName" to "boardingSkipped")))
        assertEquals("101 Argument 'pageNumber' is missing or not a Int", activity.call("analytics", "handleCommonAppEvent", mapOf("eventName" to "boardingPageOpened")))
        assertEquals(
            listOf(
                "boarding_shown {}", "boarding_page_opened {\"page\":\"2\"}",
                "boarding_passed {\"with_purchase\":\"false\"}", "boarding_passed {\"with_purchase\":\"true\"}"
            ),
            logged()
        )
    }

    @Test
    fun purchaseScreenIsLoggedToTheSameAnalytics() {
        val activity = start()
        StoredEvents.clear()
        // productIds are joined with commas into "month,year" and logged alongside screen_name and
        // the entries of extraParams.
        val arguments = mapOf("productIds" to listOf("month", "year"), "screenName" to "paywall", "extraParams" to mapOf("from" to "boarding"))
        assertEquals(null, activity.call("analytics_purchase", "logPurchaseScreenShow", arguments))
        // Without extraParams the call fails with error 101 and nothing is logged, so the expected
        // list holds one event.
        assertEquals("101 Argument 'extraParams' is missing or not a Map", activity.call("analytics_purchase", "logPurchaseScreenShow", arguments - "extraParams"))
        assertEquals(listOf("purchase_screen_show {\"from\":\"boarding\",\"screen_name\":\"paywall\",\"product_ids\":\"month,year\"}"), logged())
    }

    /** The session tracker reads System.currentTimeMillis, which Robolectric's clock sets once instrumented. */
    @Test
    @Config(instrumentedPackages = ["app.session.tracking"])
    fun sessionsAreCountedOnCreateAfterTimeoutAndAfterUserExit() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val sessions = app.tracker.sessionNumberStore
        assertEquals(1, sessions.getSessionNumber())
        val looper = shadowOf(Looper.getMainLooper())
        // Stopped for 11 minutes, longer than the session timeout, so resuming starts session 2.
        controller.pause().stop()
        looper.idleFor(Duration.ofMinutes(11))
        controller.restart().resume()
        assertEquals(2, sessions.getSessionNumber())
        // Back within the timeout, or within the 700 ms before the app counts as in background.
        controller.pause().stop()
        looper.idleFor(Duration.ofMinutes(9))
        controller.restart().resume().pause().stop()
        looper.idleFor(Duration.ofMillis(500))
        controller.restart().resume()
        assertEquals(2, sessions.getSessionNumber())
        controller.pause()
        // finish before stop and destroy makes this a user exit, so the next activity created
        // counts session 3 without waiting out the timeout.
        controller.get().finish()
        controller.stop().destroy()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(3, sessions.getSessionNumber())
    }

    @Test
    fun sessionNumberMigratesFromPromoCounter() {
        // With the old promo counter at 7, MigrateFromPromo carries it over, and the first
        // increment gives 8.
        app.getSharedPreferences("PROMO_PREFS", 0).edit().putInt("event_counter_onSession", 7).commit()
        assertEquals(8, SharedPrefsSessionNumber(app, SessionNumberMigrationStrategy.MigrateFromPromo).increment())
        // The session preferences file is cleared so that StartFromZero really starts from 0 and
        // its first increment gives 1.
        app.getSharedPreferences("com.dradario.session.prefs", 0).edit().clear().commit()
        assertEquals(1, SharedPrefsSessionNumber(app, SessionNumberMigrationStrategy.StartFromZero).increment())
    }

    @Test
    fun sessionAndInstallEventsAreLoggedOnceWhereTheyShould() {
        val events = mutableListOf<String>()
        val logger = object : AnalyticsLogger {
            override fun logEvent(name: String, params: Map<String, String>) {
                synchronized(events) { events += name }
            }
        }
        // The replay buffer lets tryEmit succeed with no collector yet and still hands session
        // numbers 2 and 3 to the handler when it starts collecting.
        val sessions = MutableSharedFlow<SessionNumber>(replay = 3)
        listOf(2, 3).forEach { sessions.tryEmit(SessionNumber(it)) }
        CommonEventHandler(logger, sessions).start(app, CommonEventHandler.StartData(willOnboardingRepeat = false))
        // A second start of the app: install events are logged once per install, and a pass already
        // logged is skipped when the onboarding does not repeat.
        CommonEventHandler(logger, MutableSharedFlow()).apply {
            start(app, CommonEventHandler.StartData(willOnboardingRepeat = false))
            repeat(2) { handle(BoardingPassed.create(withPurchase = false)) }
        }
        assertEquals(
            listOf(
                "onboarding_repeat", "bi_install", "bi_install_aso", "bi_startup", "onboarding_repeat", "bi_startup", "boarding_passed",
                "session_start", "day_1_session", "session_start", "sessions_start_3"
            ).sorted(),
            waitFor { synchronized(events) { events.toList() } }.sorted()
        )
    }

    @Test
    fun wrappersForwardWhatTheirFiltersAllow() {
        // The additional filter admits only "extra"; the session, day and boarding events pass on
        // their own, and "level" is dropped.
        val appsFlyer = AppsFlyerAnalyst(app, AppsFlyerAnalystParams("key", additionalEventFilter = EventFilter { name, _ -> name == "extra" }), true)
        appsFlyer.setLoggingEnabled(true)
        listOf("day_1_session", "sessions_start_5", "boarding_passed", "extra", "level").forEach { appsFlyer.logEvent(it, emptyMap()) }
        assertEquals(
            listOf("day_1_session", "sessions_start_5", "boarding_passed", "extra"),
            ShadowLog.getLogsForTag("AppsFlyerAnalyst").map { it.msg.substringAfter("name ").substringBefore(",") }
        )

        StoredEvents.clear()
        val ownFilter = EventFilter { name, _ -> name != "private" }
        // With the default filter on, session_start is dropped and only "level" passes; with it
        // off, session_start and level pass; ownFilter drops "private" both times, giving the
        // three names expected.
        listOf(true, false).forEach { defaultFilter ->
            AmplitudeAnalyst(app, "key", defaultFilter, ownFilter, true).apply {
                listOf("session_start", "private", "level").forEach { logEvent(it, emptyMap()) }
            }
        }
        assertEquals(listOf("level", "session_start", "level"), StoredEvents.all().map { it.name })
    }
}
