/*
 * Carries the session number that SessionStartNumberHandler logs.
 */
package app.analytics.session.number

import app.analytics.event.AnalyticsEvent

data class SessionStartEvent(val sessionNumber: Int) : AnalyticsEvent
