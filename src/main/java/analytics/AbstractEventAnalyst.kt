/*
 * Defines the contract of a filtering analyst: AnalyticsConfig calls logEvent for each event and
 * configure when consent changes. The constructor's userTrackingEnabled is a plain parameter, not
 * a stored property.
 */
package analytics

/**
 * An analyst that filters events before it sends them; [configure] switches user tracking, which
 * each analyst applies from its constructor.
 */
abstract class AbstractEventAnalyst(userTrackingEnabled: Boolean) {

    abstract fun logEvent(name: String, params: Map<String, String>)

    abstract fun logSimpleEvent(name: String)

    abstract fun sendEvent(event: String, params: Map<String, String>, noBackup: Boolean)

    abstract fun setLoggingEnabled(enabled: Boolean)

    abstract fun configure(userTrackingEnabled: Boolean)
}
