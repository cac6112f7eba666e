/*
 * Rejects every event, so as an additional filter it admits nothing.
 */
package analytics.appsflyer

import analytics.EventFilter

class RejectAllEventFilter : EventFilter {
    override fun isEventAllowed(eventName: String, params: Map<String, String>): Boolean {
        return false
    }
}
