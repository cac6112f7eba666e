/*
 * Classifies event names by plain string tests and keeps no list or state.
 */
package analytics.events.names

/**
 * Names of the app's common events, grouped by who should receive them.
 */
object AnalyticsEventNames {

    /** The numbered session events, e.g. sessions_start_3. */
    fun isTrackedEvent(eventName: String) = eventName.startsWith("sessions_start_")

    /**
     * Matches the exact name only; boarding_passed is the name BoardingPassHandler logs, while
     * session_start has no s and no number, so isTrackedEvent does not match it.
     */
    fun isAdditionalTrackedEvent(eventName: String) = eventName == "boarding_passed"

    /** Sessions that an SDK with session tracking counts by itself. */
    fun isSdkTrackedEvent(eventName: String) = eventName == "session_start"
}
