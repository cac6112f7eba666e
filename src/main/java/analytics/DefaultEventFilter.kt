/*
 * A switchable EventFilter that checks event names against AnalyticsEventNames.
 */
package analytics

import analytics.events.names.AnalyticsEventNames

/**
 * When enabled, drops the events that the SDK tracks by itself; when disabled, allows every event.
 */
class DefaultEventFilter(private val enabled: Boolean) : EventFilter {
    /**
     * With enabled true, session_start gives !true || !true, which is false, so it is dropped;
     * sessions_start_2 is allowed.
     */
    override fun isEventAllowed(eventName: String, params: Map<String, String>): Boolean {
        return !enabled || !AnalyticsEventNames.isSdkTrackedEvent(eventName)
    }
}
