/*
 * Adapts AnalyticsLogger to AnalyticsConfig, so handlers that know only AnalyticsLogger reach
 * every analyst; a call without params sends an empty map.
 */
package com.app.analytics.events.logger

import app.analytics.logger.AnalyticsLogger
import com.app.analytics.AnalyticsConfig

/**
 * Sends each event to every analyst of [analyticsConfig].
 */
class AnalyticsLoggerImpl(private val analyticsConfig: AnalyticsConfig) : AnalyticsLogger {
    override fun logEvent(name: String, params: Map<String, String>) {
        analyticsConfig.logEvent(eventName = name, eventParams = params)
    }
}
