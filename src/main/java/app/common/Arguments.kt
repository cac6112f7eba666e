/*
 * Helpers for Flutter method calls: parseArgument wraps a reified type check in a Result, so a
 * missing key is a failure unless T is nullable.
 */
package app.common

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Reads [key] from the call's arguments; a missing or mistyped value is a failure.
 */
inline fun <reified T> MethodCall.parseArgument(key: String): Result<T> =
    when (val value = argument<Any>(key)) {
        is T -> Result.success(value)
        else -> Result.failure(IllegalArgumentException("Argument '$key' is missing or not a ${T::class.simpleName}"))
    }

/**
 * Sends the exception's simple class name as the error code, such as IllegalArgumentException,
 * with its message and no details.
 */
fun MethodChannel.Result.simpleError(error: Throwable) {
    error(error::class.java.simpleName, error.message, null)
}
