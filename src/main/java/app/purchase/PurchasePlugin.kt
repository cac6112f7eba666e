/*
 * Handles the "analytics_purchase" Flutter channel, logging purchase-screen shows through a
 * PurchaseTracker. The raw argument map is cast once, then productIds, screenName and extraParams
 * are read from it in turn. The tracker is called only when all three reads succeed, and
 * bindResult reports the outcome to Flutter. Other method names go to BasePlugin.
 */
package app.purchase

import com.app.analytics.purchase.PurchaseTracker
import com.app.plugins.common.BasePlugin
import com.app.plugins.common.result.PluginResult
import com.app.plugins.purchase.arguments.BasePurchaseArguments
import extensions.argument
import extensions.simpleError
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PurchasePlugin: BasePlugin(name = "analytics_purchase"), FlutterPlugin {

    private fun extractArguments(call: MethodCall): Map<String, Any> {
        // The cast does not check key or value types and throws if the arguments are null or not a
        // map.
        @Suppress("UNCHECKED_CAST")
        return call.arguments as Map<String, Any>
    }

    private fun resolveTracker(): PurchaseTracker {
        // The Activity is tried before the Application; throws IllegalStateException if neither
        // implements PurchaseComponents.
        val components =  (activity() as? PurchaseComponents)
            ?: application() as? PurchaseComponents
            ?: throw IllegalStateException(
                "You must implement ${PurchaseComponents::class.simpleName} " +
                    "in your Activity or Application!"
            )
        return components.tracker
    }

    private fun bindResult(
        pluginResult: PluginResult<*>,
        result: MethodChannel.Result,
    ) {
        pluginResult.onSuccess { result.success(null) }
        pluginResult.onError { result.simpleError(it) }
    }

    private fun buildScreenArguments(arguments: Map<String, Any>): PluginResult<BasePurchaseArguments> {
        // Reads screenName, then extraParams, stopping at the first failure. Extra values are
        // stringified, e.g. {"price": 9.99} becomes {"price": "9.99"}.
        return arguments.argument<String>("screenName")
            .flatMap { screenName ->
                arguments.argument<Map<String, Any>>("extraParams")
                    .map { map ->

                        BasePurchaseArguments(
                            screenName = screenName,
                            extraParams = map.mapValues { (_, value) -> value.toString() }
                        )
                    }
            }
    }

    /**
     * ⤕ FLUTTER CALL HANDLERS ⤖
     *
     * flutter handler -> logPurchaseScreenShow
     */

    private fun handleLogPurchaseScreenShow(call: MethodCall, result: MethodChannel.Result) {

        val data = extractArguments(call)

        bindResult(
            pluginResult = data.argument<List<String>>("productIds").flatMap { productIds ->
                buildScreenArguments(arguments = data)
                    .map { arguments ->

                        resolveTracker().logPurchaseScreenShow(
                            productIds = productIds,
                            extraParams = arguments.extraParams,
                            screenName = arguments.screenName
                        )
                    }
            },
            result = result
        )
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {

        when (call.method) {
            "logPurchaseScreenShow" -> { handleLogPurchaseScreenShow(call = call, result = result) }
            else -> super.onMethodCall(call, result)
        }
    }
}
