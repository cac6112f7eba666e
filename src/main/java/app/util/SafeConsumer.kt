package app.util

import app.logging.Logger
import io.reactivex.functions.Consumer

/**
 * A [Consumer] extension that calls accept and logs any exception thrown.
 */
inline fun <T> Consumer<T>.safeAccept(value: T, logger: Logger) {
    // Only Exceptions are caught and logged; Errors still reach the caller.
    try {
        accept(value)
    } catch (t: Exception) {
        logger.error("CONSUMER", t)
    }
}
