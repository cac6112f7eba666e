/*
 * Logs a config request event and its result event, whose single result parameter is the error
 * text, or "success" when the error is null.
 */
package promo.sdk.core.analytics.config

import app.analytics.logger.AnalyticsLogger

/**
 * Logs each config request, and its result: "success" or the error.
 */
class ConfigAnalyticsSender(private val logger: AnalyticsLogger) {

    fun sendConfigRequest() {
        logger.logEvent("promo_config_request")
    }

    fun sendConfigRequestResult(error: String?) {
        logger.logEvent("promo_config_request_result", mapOf("result" to (error ?: "success")))
    }
}
