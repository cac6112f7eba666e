/*
 * The single entry for logging an event; params default to an empty map.
 */
package app.analytics.logger

interface AnalyticsLogger {
    fun logEvent(name: String, params: Map<String, String> = emptyMap())
}
