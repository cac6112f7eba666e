/*
 * Exposes consent actions to Flutter over a method channel and permission events over
 * consent_events. init starts the consent check and subscribes the shared event stream.
 * showConsentDialogIfNeed registers a listener that replies only on a positive result, then shows
 * the dialog. openPrivacySettings swaps in a support listener before showing settings. Each
 * listener added is tracked in pendingController or activeControllers, so dispose can unregister
 * it.
 */
package app.consent

import app.adapter.AppInfoAdapter
import app.common.parseArgument
import app.common.simpleError
import app.analytics.AnalyticsComponents
import app.consent.mapper.PrivacyParamsMapper
import com.app.plugins.common.BasePlugin
import com.dradario.gdpr.android.controller.ConsentController
import com.dradario.gdpr.android.controller.ConsentListener
import com.dradario.gdpr.android.controller.DefaultIdProvider
import com.dradario.gdpr.android.controller.DialogParams
import com.dradario.gdpr.base.ConsentEnvironment
import com.dradario.gdpr.base.Environment
import com.dradario.gdpr.base.PrivacyParams
import com.dradario.gdpr.base.analytics.Analytics
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Collections

class ConsentPlugin : BasePlugin("consent"), FlutterPlugin {

    /**
     * Holds at most one settings listener; each openPrivacySettings call removes the previous one
     * before adding its replacement.
     */
    private var pendingController: ConsentListener? = null
    /**
     * Synchronized set of dialog listeners still waiting for a positive result; each one removes
     * itself on consent, and dispose drains the rest.
     */
    private val activeControllers: MutableSet<ConsentListener> = Collections.synchronizedSet(mutableSetOf())

    private val eventHandler = ConsentEventStream()

    private fun dispose(result: MethodChannel.Result) {
        // Unregisters every listener this plugin added; the dialog listeners are forgotten too.
        ConsentController.removeConsentListener(eventHandler)
        // Iterates a snapshot, so a listener removing itself from the set meanwhile cannot disturb
        // the loop.
        activeControllers.toList().forEach { ConsentController.removeConsentListener(it) }
        activeControllers.clear()
        removePendingController()
        result.success(null)
    }

    private fun removePendingController() {
        pendingController?.let { ConsentController.removeConsentListener(it) }
        pendingController = null
    }

    /**
     * Prefers the current activity and falls back to the application; if neither implements
     * ConsentHost, error throws IllegalStateException.
     */
    private fun resolveConsentHost(): ConsentHost {
        return activity() as? ConsentHost
            ?: application() as? ConsentHost ?: error("You must implement ${ConsentHost::class.simpleName} in your Activity or Application!")
    }

    private fun init(result: MethodChannel.Result) {
        // Runs the check against the production environment with the host's app info and policy,
        // then subscribes the event stream so permission changes reach Flutter.
        ConsentController.startConsentCheck(
            analytics(),
            ConsentEnvironment(AppInfoAdapter(resolveConsentHost().appInfo), Environment.PROD, resolveConsentHost().policy),
            DefaultIdProvider()
        )
        ConsentController.addConsentListener(eventHandler)
        result.success(null)
    }

    /** Consent events go to the host's analytics, when it has them. */
    private fun analytics() = Analytics { name, params ->
        (activity() as? AnalyticsComponents ?: application() as? AnalyticsComponents)
            ?.analyticsConfig?.logEvent(eventName = name, eventParams = params)
    }

    private fun replyActionRequired(result: MethodChannel.Result) {
        result.success(isActionRequired())
    }

    private fun isActionRequired(): Boolean {
        return ConsentController.getConsentType().isActionRequired()
    }

    /**
     * Needs a non-null activity, or the !! throws; the listener opens the support screen with the
     * host's legal info and app name.
     */
    private fun buildController(hasPremium: Boolean): ConsentListener {
        return SupportController(
            activity()!!,
            resolveConsentHost().legalInfo,
            resolveConsentHost().appName,
            hasPremium
        )
    }

    private fun openPrivacySettings(call: MethodCall, result: MethodChannel.Result) {
        // A missing or mistyped hasPremium is reported through simpleError; otherwise the reply is
        // null once settings are shown.
        call.parseArgument<Boolean>("hasPremium")
            .map {
                removePendingController()
                buildController(it).let {
                    ConsentController.addConsentListener(it)
                    pendingController = it
                }
                ConsentController.showSettings(resolveConsentHost().requestCode)
            }
            .apply {
                onSuccess { result.success(null) }
                onFailure(result::simpleError)
            }
    }

    /**
     * The privacyParams map is converted by PrivacyParamsMapper; a parse failure replies through
     * simpleError, while a success leaves the reply to the dialog listener.
     */
    private fun showConsentDialogIfNeed(call: MethodCall, result: MethodChannel.Result) {
        call.parseArgument<Map<String, Any>>("privacyParams")
            .map { privacyParamsDetails -> PrivacyParamsMapper().map(privacyParamsDetails) }
            .apply {
                onSuccess { privacyParams -> showConsentDialog(privacyParams, result) }
                onFailure(result::simpleError)
            }
    }

    private fun showConsentDialog(privacyParams: PrivacyParams, result: MethodChannel.Result) {
        // Replies once the dialog reports a positive result, then stops listening
        val listener = object : DefaultConsentListener() {
            override fun onConsentResult(consent: Boolean) {
                // A false result is ignored, so the listener stays registered and tracked, and the
                // Flutter call gets no reply until a later positive result.
                if (consent) {
                    // Replies on the UI thread with whether action is still required after
                    // consent.
                    activity()?.runOnUiThread {
                        result.success(isActionRequired())
                    }
                    ConsentController.removeConsentListener(this)
                    activeControllers.remove(this)
                }
            }
        }.also { ConsentController.addConsentListener(it) }
        // Kept so dispose can unregister this listener if no positive result ever arrives; a later
        // dialog adds its own.
        activeControllers.add(listener)

        // All dialog settings come from the host, and requestCode is the same one that
        // showSettings uses.
        ConsentController
            .showDialogWithParams(
                params = DialogParams(
                    appName = resolveConsentHost().appName,
                    accessMode = resolveConsentHost().consentConfig.accessMode,
                    appLegalInfo = resolveConsentHost().legalInfo,
                    privacyParams = privacyParams
                ),
                requestCode = resolveConsentHost().requestCode
            )
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        super.onAttachedToEngine(binding)

        // One ConsentEventStream holds the sink for consent_events, and init later registers it as
        // a controller listener.
        registerEventChannel("consent_events", eventHandler)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "init" -> init(result)
            "isActionRequired" -> replyActionRequired(result)
            "openPrivacySettings" -> openPrivacySettings(call, result)
            "dispose" -> dispose(result)
            "showConsentDialogIfNeed" -> showConsentDialogIfNeed(call, result)
            else -> super.onMethodCall(call, result)
        }
    }
}
