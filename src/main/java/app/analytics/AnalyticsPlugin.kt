/*
 * Routes Flutter calls on the "analytics" channel to analytics work on the host side. onMethodCall
 * dispatches by method name. Each handler reads its arguments as PluginResult values and chains
 * them with flatMap, and bindResult turns the final result into a null success or an error on the
 * channel. Common app events go through a CommonEventHandler created once in onAttachedToEngine.
 * Free-form events and consent changes go straight to the AnalyticsConfig of the resolved
 * components.
 */
package app.analytics

import app.analytics.common.EventHandler
import app.analytics.common.CommonEventHandler
import app.analytics.event.AnalyticsEvent
import com.app.analytics.events.model.boarding.BoardingPassed
import com.app.analytics.events.model.boarding.PageOpened
import com.app.analytics.events.model.boarding.Shown
import com.app.plugins.common.BasePlugin
import com.app.plugins.common.result.PluginResult
import extensions.readArgument
import extensions.simpleError
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AnalyticsPlugin: BasePlugin("analytics"), FlutterPlugin {

    /**
     * Null until initCommonEventHandler runs on engine attach; sendCommonEvent refuses to run
     * before then.
     */
    private var commonEventHandler: EventHandler? = null

    /**
     * Checks the Activity before the Application, so an Activity that implements
     * AnalyticsComponents wins. Throws IllegalStateException when neither does, and is called on
     * each use rather than cached.
     */
    private fun resolveComponents(): AnalyticsComponents {
        return (activity() as? AnalyticsComponents)
            ?: application() as? AnalyticsComponents
            ?: throw IllegalStateException(
                "You must implement ${AnalyticsComponents::class.simpleName} " +
                    "in your Activity or Application!"
            )
    }

    private fun sendCommonEvent(event: AnalyticsEvent): PluginResult<Unit> {

        // Throws IllegalStateException if the handler was never created; otherwise the event is
        // handled and success is returned unconditionally.
        checkNotNull(commonEventHandler) {
            "Invalid internal state, commonEventHandler must be inited!"
        }.handle(event)

        return PluginResult.success()
    }

    private fun initCommonEventHandler() {

        val components = resolveComponents()

        // The logger and the session flow come from the same components lookup. start needs a
        // non-null application context, or the !! throws.
        commonEventHandler = CommonEventHandler(
            logger = components.repository,
            currentSessionFlow = components.tracker.sessionEvents
        ).apply {
            start(
                context = applicationContext()!!,
                data = components.settings
            )
        }
    }

    private fun stringifyValues(map: Map<String, Any>): Map<String, String> {
        // Turns each value into its toString form, e.g. {"count": 3, "ok": true} becomes {"count":
        // "3", "ok": "true"}.
        return map.mapValues { (_, value) -> value.toString() }
    }

    private fun bindResult(
        pluginResult: PluginResult<*>,
        result: MethodChannel.Result,
    ) {
        // Only the branch matching the result fires; success sends null back to Flutter, dropping
        // any value the result held.
        pluginResult.onSuccess { result.success(null) }
        pluginResult.onError { result.simpleError(it) }
    }

    /**
     * ⤕ FLUTTER CALL HANDLERS ⤖
     *
     * flutter handler -> handleCommonAppEvent
     */

    private fun handleShown(): PluginResult<Unit> {
        return sendCommonEvent(Shown)
    }

    private fun handleWithPurchase(call: MethodCall): PluginResult<Unit> {
        // A missing or non-Boolean withPurchase argument short-circuits flatMap, so no event is
        // sent and the read error reaches Flutter.
        return call.readArgument<Boolean>("withPurchase")
            .flatMap { value ->

                sendCommonEvent(
                    event = BoardingPassed.create(
                        withPurchase = value
                    )
                )
            }
    }

    private fun handlePageNumber(call: MethodCall): PluginResult<Unit> {
        return call.readArgument<Int>("pageNumber")
            .flatMap { page ->

                sendCommonEvent(
                    event = PageOpened(
                        page = page
                    ),
                )
            }
    }

    /**
     * flutter handler -> sendAnalyticsEvent
     */

    private fun handleSendAnalyticsEvent(call: MethodCall, result: MethodChannel.Result) {
        bindResult(
            pluginResult = call.readArgument<String>(key = "eventName")
                .flatMap { eventName ->

                    call.readArgument<Map<String, Any>>(key = "eventParams")
                        .apply {
                            // logEvent runs only when both eventName and eventParams were read.
                            // The flatMap yields the params read itself, so that result decides
                            // the reply.
                            onSuccess { argument ->
                                resolveComponents().analyticsConfig.logEvent(
                                    eventName = eventName,
                                    eventParams = stringifyValues(argument)
                                )
                            }
                        }
                },
            result = result
        )
    }

    /**
     * flutter handler -> updatePrivacyConsentStatus
     */

    private fun handleConsentUpdate(call: MethodCall, result: MethodChannel.Result) {
        val consentResult = call.readArgument<Boolean>(key = "consentGranted")
        // setConsent is skipped when consentGranted cannot be read; either way the read result
        // decides the reply.
        consentResult.onSuccess { argument ->
            resolveComponents().analyticsConfig.setConsent(
                isGranted = argument
            )
        }
        bindResult(pluginResult = consentResult, result = result)
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        super.onAttachedToEngine(binding)

        // Creates the common event handler on each attach; handleCommonAppEvent calls fail in
        // sendCommonEvent until this has run.
        initCommonEventHandler()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "sendAnalyticsEvent" -> handleSendAnalyticsEvent(
                call = call,
                result = result
            )
            "updatePrivacyConsentStatus" -> handleConsentUpdate(
                call = call,
                result = result
            )
            "handleCommonAppEvent" -> {
                // Picks the handler by eventName, e.g. "boardingPageOpened" with pageNumber 2
                // sends PageOpened(page = 2). An unmatched name returns UnknownFailure with that
                // name in the message.
                bindResult(
                    pluginResult = call.readArgument<String>("eventName")
                        .flatMap { value ->
                            when (value) {
                                "boardingPageOpened" -> handlePageNumber(call = call)
                                "boardingPassed" -> handleWithPurchase(call = call)
                                "boardingShown" -> handleShown()
                                else -> PluginResult.Error(
                                    failure = AnalyticsFailure.UnknownFailure,
                                    message = "Undefined app event type: $value"
                                )
                            }
                        },
                    result = result
                )
            }
            else -> super.onMethodCall(call, result)
        }
    }
}
