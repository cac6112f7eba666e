/*
 * Failure type for analytics calls; UnknownFailure carries error code "103".
 */
package app.analytics

import com.app.plugins.common.failure.base.PluginFailure

sealed class AnalyticsFailure(message: String): PluginFailure(errorCode = message) {
    object UnknownFailure: AnalyticsFailure(message = "103")
}
