/*
 * Robolectric tests for the consent plugin, driven over the "consent" method channel and the
 * "consent_events" event channel and checked through the settings store, dialog fragments, started
 * activities and Amplitude's stored events. init sets the default locale, calls init and polls
 * until the worker thread has stored the consent type resolved for that region. showDialog then
 * asks for the consent dialog, whose reply stays open until the user finishes the flow. Clicks
 * start further screens, and next builds each one from the intent MainActivity started, so a flow
 * is walked screen by screen in order. ConsentController keeps state for the whole process, so
 * every test disposes the plugin and restores the locale afterwards.
 */
package app.consent

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.MainActivity
import com.amplitude.api.StoredEvents
import com.amplitude.api.name
import com.amplitude.api.properties
import com.dradario.gdpr.android.R
import com.dradario.gdpr.android.WebActivity
import com.dradario.gdpr.android.confirmation.DataShareConfirmationActivity
import com.dradario.gdpr.android.confirmation.PrivacySettingsActivity
import com.dradario.gdpr.android.confirmation.PrivacySettingsWithContactActivity
import com.dradario.gdpr.android.controller.ConsentController
import com.dradario.gdpr.android.storage.GdprSettingsStore
import com.dradario.gdpr.base.ConsentType
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.time.Duration
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentTest {

    /**
     * Records whether any answer arrived at all, since an open request stays unanswered; of an
     * error only the code is kept.
     */
    private class Reply : MethodChannel.Result {
        var answered = false
        var value: Any? = null
        var error: String? = null
        override fun success(result: Any?) { answered = true; value = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answered = true; error = errorCode }
        override fun notImplemented() { answered = true; error = "notImplemented" }
    }

    /**
     * Captured before any test changes it, so stop can put it back after init sets a region's
     * locale.
     */
    private val defaultLocale = Locale.getDefault()
    private val events = mutableListOf<Any?>()
    private lateinit var activity: MainActivity
    private lateinit var store: GdprSettingsStore
    /**
     * One advertising partner with a title and a URL and no analytics partners; the title is the
     * link text that the link test clicks.
     */
    private val params = mapOf(
        "advertising" to listOf(mapOf("title" to "Ad partners", "url" to "https://first-studio.example/partners")),
        "analytics" to emptyList<Any>()
    )

    @Before
    fun start() {
        StoredEvents.clear()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        store = GdprSettingsStore(activity)
        // Collects each permission-change map sent on the event channel, in the order they arrive.
        activity.flutterEngine.binaryMessenger.listen("consent_events", object : EventChannel.EventSink {
            override fun success(event: Any?) { events += event }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { events += errorCode }
            override fun endOfStream() {}
        })
    }

    @After
    fun stop() {
        // ConsentController is process-wide: drop what this test's plugin registered.
        call("dispose")
        Locale.setDefault(defaultLocale)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each try idles the looper, checks the condition and then sleeps 20 ms, so the default 150
     * tries wait about three seconds; it returns false rather than failing so that callers can
     * also assert that something did not happen.
     */
    private fun waitUntil(tries: Int = 150, condition: () -> Boolean): Boolean {
        repeat(tries) {
            idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    private fun call(method: String, args: Any? = null) = Reply().also {
        activity.flutterEngine.binaryMessenger.invokeMethod("consent", MethodCall(method, args), it)
        // Idling after the call runs the main-thread work the call posts before the Reply is read.
        idle()
    }

    /** Calls init and waits for the worker thread to store the resolved [type]. */
    private fun init(locale: Locale, type: ConsentType) {
        Locale.setDefault(locale)
        assertEquals(true, call("init").answered)
        // A type that needs action only has to be stored; NONE also has to complete the flow,
        // which happens with no user step.
        assertTrue(waitUntil { store.consentType == type && (type.isActionRequired() || store.consentFlowCompleted) })
        // The short sleep and idle let main-thread work posted after the type was stored, such as
        // the permission events, run before the test goes on.
        Thread.sleep(50)
        idle()
    }

    private fun logged(name: String): List<JSONObject> =
        StoredEvents.all().filter { it.name == name }.map { it.properties }

    private fun dialogs() = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>()

    private fun showDialog(locale: Locale, type: ConsentType): Pair<Reply, View> {
        init(locale, type)
        val reply = call("showConsentDialogIfNeed", mapOf("privacyParams" to params))
        // While the dialog shows, the request stays unanswered; it is answered only when the flow
        // ends.
        assertFalse(reply.answered)
        val dialog = dialogs().single()
        assertTrue(dialog.requireDialog().isShowing)
        return reply to dialog.requireView()
    }

    /** Builds the activity that MainActivity started last, checking that it is a [cls]. */
    private fun <T : Activity> next(cls: Class<T>): T {
        // nextStartedActivity removes the intent it returns, so each call reads the next activity
        // started.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun assertDialogsClosed() {
        assertTrue(dialogs().isEmpty())
        val relaunch = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, relaunch.component?.className)
        // Ending the flow relaunches MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes the
        // consent screens above it.
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    private fun assertApplied(advertising: Boolean) {
        assertTrue(store.consentFlowCompleted)
        assertEquals(advertising, store.advertisingCollectDataEnabled)
        // Analytics stays on in every flow tested here; only advertising differs.
        assertTrue(store.analyticsCollectDataEnabled)
    }

    /** Checks the one settings-saved event [name]: its source, advertising and analytics values. */
    private fun assertSaved(name: String, vararg values: String) {
        val saved = logged(name).single()
        // The values are matched in order: source, advertising, analytics, for example "popup",
        // "on", "on".
        assertEquals(values.toList(), listOf("source", "advertising", "analytics").map(saved::getString))
    }

    /**
     * Idles after the click so that work posted by the click handler runs before the next check.
     */
    private fun View.click(id: Int) = findViewById<View>(id).apply { performClick(); idle() }

    @Test
    fun initResolvesTheTypeByRegionOnceAndStreamsPermissions() {
        init(Locale.FRANCE, ConsentType.GDPR)
        // The first init streams both permissions as granted: advertising first, then analytics.
        assertEquals(listOf(mapOf("advtPermissionChanged" to true), mapOf("analyticsPermissionChanged" to true)), events)
        assertFalse(store.consentFlowCompleted)
        init(Locale.US, ConsentType.CCPA)
        assertFalse(store.consentFlowCompleted)
        // Japan resolves to NONE, which completes the flow at once with advertising on.
        init(Locale.JAPAN, ConsentType.NONE)
        assertApplied(advertising = true)
        // Once the flow is complete the stored type is kept.
        init(Locale.FRANCE, ConsentType.NONE)
        assertEquals(ConsentType.NONE, store.consentType)
    }

    @Test
    fun isActionRequiredAnswersFromTheStoredType() {
        Locale.setDefault(Locale.FRANCE)
        // Before init nothing is stored, so the answer is false even with a French locale; after
        // init stores GDPR, switching to Japan still gives true.
        assertEquals(false, call("isActionRequired").value)
        init(Locale.FRANCE, ConsentType.GDPR)
        Locale.setDefault(Locale.JAPAN)
        assertEquals(true, call("isActionRequired").value)
    }

    @Test
    fun gdprDialogAcceptAllAppliesLogsAndAnswers() {
        val (reply, view) = showDialog(Locale.FRANCE, ConsentType.GDPR)
        assertEquals("Dradario Host cares about your privacy", view.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(view.findViewById<TextView>(R.id.tvDescription).text.contains("you agree to the Terms of Use and the Privacy Policy"))
        view.click(R.id.btnAcceptAll)
        assertApplied(advertising = true)
        assertDialogsClosed()
        assertEquals(true, reply.value)
        // gdpr_accepted is stored off the main thread, so the test polls for it; the event carries
        // an aaid property.
        assertTrue(waitUntil { logged("gdpr_accepted").isNotEmpty() })
        assertTrue(logged("gdpr_accepted").single().has("aaid"))
        // Complete: answered at once, without a dialog.
        assertEquals(true, call("showConsentDialogIfNeed", mapOf("privacyParams" to params)).value)
        assertTrue(dialogs().isEmpty())
    }

    @Test
    fun ccpaDialogSettingsSavedWithBothOnApplyAtOnce() {
        val (reply, view) = showDialog(Locale.US, ConsentType.CCPA)
        assertEquals("Your privacy choices", view.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The settings button logs privacy_settings with source "popup" and starts
        // PrivacySettingsActivity, whose two switches both start checked.
        view.click(R.id.btnSettings)
        assertEquals("popup", logged("privacy_settings").single().getString("source"))
        val settings = next(PrivacySettingsActivity::class.java)
        listOf(R.id.consentSwitchAdvertising, R.id.consentSwitchAnalytics).forEach {
            assertTrue(settings.findViewById<View>(it).findViewById<CompoundButton>(R.id.switchCompat).isChecked)
        }
        // Under CCPA, saving with both switches on applies at once, with no confirmation screen.
        settings.window.decorView.click(R.id.btnSave)
        assertApplied(advertising = true)
        assertDialogsClosed()
        assertEquals(true, reply.value)
        assertSaved("ccpa_settings_saved", "popup", "on", "on")
    }

    @Test
    fun gdprSettingsWithAdvertisingOffApplyAfterConfirmation() {
        val (reply, view) = showDialog(Locale.FRANCE, ConsentType.GDPR)
        view.click(R.id.btnSettings)
        val settings = next(PrivacySettingsActivity::class.java)
        // Advances the looper clock 200 ms so that delayed work on the new screen runs before the
        // switch is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse((settings.findViewById<View>(R.id.consentSwitchAdvertising).click(R.id.switchCompat) as CompoundButton).isChecked)
        settings.window.decorView.click(R.id.btnSave)
        // With advertising off under GDPR, saving does not complete the flow;
        // DataShareConfirmationActivity must be confirmed first.
        assertFalse(store.consentFlowCompleted)
        // Cleared so that only the events sent on confirmation are compared below.
        events.clear()
        next(DataShareConfirmationActivity::class.java).window.decorView.click(R.id.btnConfirm)
        assertApplied(advertising = false)
        assertEquals(listOf(mapOf("advtPermissionChanged" to false), mapOf("analyticsPermissionChanged" to true)), events)
        assertDialogsClosed()
        assertEquals(true, reply.value)
        assertSaved("gdpr_settings_saved", "popup", "off", "on")
    }

    @Test
    fun settingsSavedAfterACancelledDialogReachEveryListener() {
        val (reply, _) = showDialog(Locale.GERMANY, ConsentType.GDPR)
        // Cancelling the dialog leaves the reply open, so the later save in settings is what
        // answers it with true, logged with source "settings".
        dialogs().single().requireDialog().cancel()
        // The settings screen's listener comes after the dialog's, which leaves on hearing the save.
        call("openPrivacySettings", mapOf("hasPremium" to false))
        next(PrivacySettingsWithContactActivity::class.java).window.decorView.click(R.id.btnSave)
        assertApplied(advertising = true)
        assertEquals(true, reply.value)
        assertEquals("settings", logged("gdpr_settings_saved").single().getString("source"))
    }

    @Test
    fun dialogAskedForBeforeTheInitialResultOpensOnceAndNeverAfterCompletion() {
        // As in a new process: the initial result is not known yet.
        ConsentController::class.java.getDeclaredField("lastConsentResult").apply { isAccessible = true }.set(null, null)
        // Asked for before init, so the request is held until init resolves GDPR, then the dialog
        // opens once and the reply waits for the accept click.
        val reply = call("showConsentDialogIfNeed", mapOf("privacyParams" to params))
        init(Locale.GERMANY, ConsentType.GDPR)
        dialogs().single().requireView().click(R.id.btnAcceptAll)
        assertApplied(advertising = true)
        assertEquals(true, reply.value)
        // A relaunch of MainActivity in the same process runs init again.
        init(Locale.GERMANY, ConsentType.GDPR)
        // The flow is already complete, so the second init opens no dialog.
        assertTrue(dialogs().isEmpty())
    }

    @Test
    fun settingsSaveAndCloseWhereNoConsentRulesApply() {
        init(Locale.JAPAN, ConsentType.NONE)
        // hasPremium true still opens PrivacySettingsWithContactActivity; where no consent rules
        // apply, turning advertising off still needs the confirmation screen.
        call("openPrivacySettings", mapOf("hasPremium" to true))
        val settings = next(PrivacySettingsWithContactActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        settings.findViewById<View>(R.id.consentSwitchAdvertising).click(R.id.switchCompat)
        settings.window.decorView.click(R.id.btnSave)
        next(DataShareConfirmationActivity::class.java).window.decorView.click(R.id.btnConfirm)
        assertApplied(advertising = false)
        assertDialogsClosed()
        assertSaved("gdpr_settings_saved", "settings", "off", "on")
    }

    @Test
    fun badPrivacyParamsAnswerAnError() {
        init(Locale.FRANCE, ConsentType.GDPR)
        val noUrl = mapOf("advertising" to listOf(mapOf("title" to "Ad partners")), "analytics" to emptyList<Any>())
        // A value that is not a Map and a partner without a url both answer an error, and no
        // dialog opens.
        listOf("none", noUrl).forEach {
            assertNotNull(call("showConsentDialogIfNeed", mapOf("privacyParams" to it)).error)
        }
        assertTrue(dialogs().isEmpty())
    }

    @Test
    fun openPrivacySettingsContactOpensTheSupportMail() {
        init(Locale.FRANCE, ConsentType.GDPR)
        assertTrue(call("openPrivacySettings", mapOf("hasPremium" to true)).answered)
        assertEquals("settings", logged("privacy_settings").single().getString("source"))
        val settings = next(PrivacySettingsWithContactActivity::class.java)
        settings.window.decorView.click(R.id.btnContact)
        // The chooser is started asynchronously, so the test polls for it before reading it.
        assertTrue(waitUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps an ACTION_SENDTO mailto intent addressed to the support mailbox, and
        // hasPremium true shows up as "PRO: true" in the body.
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertEquals(listOf("support@first-studio.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("PRO: true"))
    }

    @Test
    fun legalAndSwitchLinksOpenTheirPages() {
        val (_, view) = showDialog(Locale.FRANCE, ConsentType.GDPR)
        val description = view.findViewById<TextView>(R.id.tvDescription)
        assertEquals("https://first-studio.example/terms-of-use", clickLink(description, "Terms of Use"))
        assertEquals("https://first-studio.example/privacy-policy", clickLink(description, "Privacy Policy"))
        view.click(R.id.btnSettings)
        val settings = next(PrivacySettingsActivity::class.java)
        val links = settings.findViewById<View>(R.id.consentSwitchAdvertising).findViewById<TextView>(R.id.tvConsentSwitchDescription)
        assertEquals("https://first-studio.example/partners", clickLink(links, "Ad partners"))
    }

    private fun clickLink(view: TextView, label: String): String? {
        val text = view.text as Spanned
        // Picks the one ClickableSpan whose text is exactly label, clicks it, and expects a
        // WebActivity whose "url" extra is returned.
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .single { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == label }
            .onClick(view)
        idle()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component?.className)
        return page.getStringExtra("url")
    }

    @Test
    fun disposeRemovesEveryListenerThePluginAdded() {
        val (reply, _) = showDialog(Locale.FRANCE, ConsentType.GDPR)
        call("openPrivacySettings", mapOf("hasPremium" to false))
        val settings = next(PrivacySettingsWithContactActivity::class.java)
        // After dispose the contact button starts nothing within 25 tries (about half a second),
        // and saving still updates the store, but no permission events are sent and the open reply
        // is never answered.
        assertTrue(call("dispose").answered)
        events.clear()
        settings.window.decorView.click(R.id.btnContact)
        assertFalse(waitUntil(25) { shadowOf(activity).peekNextStartedActivity() != null })
        settings.window.decorView.click(R.id.btnSave)
        assertApplied(advertising = true)
        idle()
        assertTrue(events.isEmpty())
        assertFalse(reply.answered)
    }
}
