/*
 * Event requesting a day-session log; sessionKey is the name SessionDayHandler logs.
 */
package app.analytics.session.day

import app.analytics.event.AnalyticsEvent

class SessionDayEvent : AnalyticsEvent {

    val sessionKey = "day_1_session"
}
