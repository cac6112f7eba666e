/*
 * Robolectric tests for the app's info providers and its small helpers, run against the test
 * application. The class implements Logger itself, so a helper that reports failures can be given
 * this, and error collects what it receives. Every preference holder is built from one
 * SharedPreferences file, so two holders with the same key share one value. Each test builds its
 * own providers and checks what they store, derive or pass on.
 */
package app

import analytics.yandex.isMainProcess
import android.content.Intent
import android.content.pm.ActivityInfo
import android.location.Location
import android.os.Looper
import app.info.AppInfoProvider
import app.info.DeviceInfoProvider
import app.info.UserIdProvider
import app.logging.Logger
import app.preferences.PreferenceProvider
import app.promo.model.DeviceType
import app.promo.model.PromoOrientation
import app.routing.Target
import app.text.StringDefaults
import app.util.fileNameWithoutExtension
import app.util.hasAllExtras
import app.util.isChineseSimplified
import app.util.isChineseTradition
import app.util.mapOrientation
import app.util.openViewUri
import app.util.safeAccept
import com.applovin.impl.mediation.InitTimingTask
import com.applovin.mediation.adapter.MaxAdapter
import com.fyber.inneractive.sdk.util.LocationUtil
import com.google.android.gms.tasks.Tasks
import io.reactivex.functions.Consumer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppInfoAndHelpersTest : Logger {
    /**
     * Filled only by error(), and checked by the safeAccept assertion in helpers.
     */
    private val errors = mutableListOf<Throwable>()
    override fun info(tag: String, message: String) = Unit
    override fun error(tag: String, throwable: Throwable) { errors += throwable }
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holders made here read and write the "test_holders" file under the key they are given.
     */
    private val holders = PreferenceProvider(app.getSharedPreferences("test_holders", 0))

    @Test
    fun initTimingReportsElapsedTime() {
        // The task is created before the main looper's clock moves forward 1500 ms, so the time it
        // reports is exactly 1500 ms, as the expected report shows.
        val service = InitTimingTask.MediationService()
        val task = InitTimingTask("max", service)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        task.onInitializationFinished(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, "no network")
        assertEquals(listOf("max INITIALIZED_FAILURE in 1500 ms: no network"), service.reports)
    }

    @Test
    fun lastLocationReachesCallback() {
        val received = mutableListOf<Location?>()
        // A null result is sent along with a real location, to show that null results also reach
        // the callback; the idle below runs the posted callbacks, and received must match the
        // input order.
        val locations = listOf(Location("gps"), null)
        locations.forEach { LocationUtil.requestLastLocation(Tasks.forResult(it)) { l -> received += l } }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(locations, received)
    }

    @Test
    fun versionAndResetTimeAreStoredOnce() {
        val version = holders.stringHolder("version")
        val reset = holders.nullableLongHolder("reset")
        val info = AppInfoProvider(app, version, reset)
        // Before anything is saved, storedVersionName already answers "1.0", the same value
        // saveVersionName then writes to the holder.
        assertEquals("1.0", info.storedVersionName)
        info.saveVersionName()
        assertEquals("1.0", version.value)
        version.value = "0.9"
        // The holder now holds "0.9", and saving again leaves it there, so a stored version is not
        // overwritten.
        info.saveVersionName()
        assertEquals("0.9", info.storedVersionName)

        info.markResetTime()
        assertNotNull(reset.value)
        // 73 hours back, one hour past three days, so the small time that passes while the test
        // runs cannot change the day count.
        val threeDaysAgo = System.currentTimeMillis() - 73 * 3_600_000L
        reset.value = threeDaysAgo
        // A reset time that is already set survives a second markResetTime, and 73 hours (about
        // 3.04 days) is reported as 3 days.
        info.markResetTime()
        assertEquals(threeDaysAgo to 3, reset.value to info.daysSinceReset)
    }

    @Test
    fun userIdIsMadeOnceAndKept() {
        // Both providers use the "user" key, so the first creates and stores an id and the second
        // reads the same one back.
        val ids = List(2) { UserIdProvider(holders.stringHolder("user")).userId }
        assertEquals(ids[0], ids[1])
    }

    @Test
    fun phoneInEnglish() {
        // With a null override the type comes from the configuration, which is a phone in en-US by
        // default; the second check shows that a non-null override wins.
        val device = DeviceInfoProvider(app, null)
        assertEquals(listOf(DeviceType.PHONE, "en", "US"), listOf(device.deviceType, device.language, device.country2))
        assertEquals(DeviceType.TABLET, DeviceInfoProvider(app, DeviceType.TABLET).deviceType)
    }

    @Test
    @Config(qualifiers = "b+zh+Hans+CN-sw600dp")
    fun tabletInSimplifiedChinese() {
        val device = DeviceInfoProvider(app, null)
        assertEquals(listOf(DeviceType.TABLET, "zh_hans", "CN"), listOf(device.deviceType, device.language, device.country2))
    }

    @Test
    fun helpers() {
        val missing = mutableListOf<String>()
        // hasAllExtras hands each missing key to the callback; a null intent counts every key as
        // missing, so missing collects "b" and "c" from the first call, "a" from the second, and
        // nothing from the third.
        assertFalse(Intent().putExtra("a", 1).hasAllExtras("a", "b", "c") { missing += it })
        assertFalse((null as Intent?).hasAllExtras("a") { missing += it })
        assertTrue(Intent().putExtra("a", 1).hasAllExtras("a") { missing += it })
        assertEquals(listOf("b", "c", "a"), missing)

        assertEquals(
            listOf(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
            PromoOrientation.values().map { app.mapOrientation(it) }
        )

        // With activity checks on, starting an intent that no activity resolves fails, so
        // openViewUri must absorb that failure and record no started activity.
        shadowOf(app).checkActivities(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.openViewUri("market://details?id=none")
        assertNull(shadowOf(activity).nextStartedActivity)

        // Only a tag with the Hans or Hant script counts; plain "zh-CN" is neither Simplified nor
        // Traditional here.
        val locales = listOf("zh-Hans-CN", "zh-Hant-TW", "zh-CN", "en-US").map(Locale::forLanguageTag)
        assertEquals(listOf(true, false, false, false), locales.map { it.isChineseSimplified })
        assertEquals(listOf(false, true, false, false), locales.map { it.isChineseTradition })

        // Only the directory and the last extension go: "/data/archive.tar.gz" becomes
        // "archive.tar", and a name with no extension is returned as it is.
        assertEquals(listOf("archive.tar", "notes"), listOf("/data/archive.tar.gz", "notes").map(::fileNameWithoutExtension))

        val failure = IllegalStateException("bad value")
        // safeAccept catches what the consumer throws and passes it to this logger's error, so the
        // exception reaches errors instead of the test.
        Consumer<String> { throw failure }.safeAccept("x", this)
        assertEquals(listOf(failure), errors)

        assertEquals(listOf("undefined", "set"), listOf(null, "set").map(StringDefaults::orUndefined))
        // The package name counts as the main process; any other process name does not.
        assertEquals(listOf(true, false), listOf(app.packageName, "com.other").map { app.isMainProcess(it) })
        assertEquals("com.x", (Target.find("com.x") as Target.PackageTarget).packageName)
    }
}
