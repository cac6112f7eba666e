/*
 * Reads typed values from Flutter method call arguments as a PluginResult. A missing or wrongly
 * typed value becomes an ArgumentFailure error, which simpleError sends back.
 */
package extensions

import com.app.plugins.common.failure.base.PluginFailure
import com.app.plugins.common.result.PluginResult
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object ArgumentFailure : PluginFailure(errorCode = "101")

/**
 * Reads [key] from the call's map arguments; a missing or mistyped value is an error.
 */
inline fun <reified T> MethodCall.readArgument(key: String): PluginResult<T> =
    (arguments as? Map<*, *> ?: emptyMap<Any, Any>()).argument(key)

inline fun <reified T> Map<*, *>.argument(key: String): PluginResult<T> =
    when (val value = this[key]) {
        is T -> PluginResult.Success(value)
        else -> PluginResult.Error(ArgumentFailure, "Argument '$key' is missing or not a ${T::class.simpleName}")
    }

fun MethodChannel.Result.simpleError(error: PluginResult.Error) {
    error(error.failure.errorCode, error.message, null)
}
