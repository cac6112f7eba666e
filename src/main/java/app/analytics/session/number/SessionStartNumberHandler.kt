/*
 * Logs session_start for every session-start event and, for selected session numbers only, an
 * extra numbered event.
 */
package app.analytics.session.number

import app.analytics.common.BaseEventHandler
import app.analytics.event.AnalyticsEvent
import app.analytics.logger.AnalyticsLogger
import app.analytics.name.AnalyticsEventName

class SessionStartNumberHandler(
    private val logger: AnalyticsLogger
) : BaseEventHandler<SessionStartEvent>() {

    override val filter: (AnalyticsEvent) -> Boolean = { event ->
        event is SessionStartEvent
    }

    override fun handleEvent(event: SessionStartEvent) {
        // The generic start event is logged before the numbered one.
        logSessionStart()
        logSessionNumber(event.sessionNumber)
    }

    private fun logSessionStart() {
        logger.logEvent("session_start")
    }

    private fun logSessionNumber(number: Int) {

        // Only 1, 3, 5 and 10 get a numbered event; for example, session 4 logs session_start
        // alone.
        val validNumber = sessionNumbers.contains(number)

        if (validNumber) {
            val eventName = AnalyticsEventName.getSessionsStartN(number)
            logger.logEvent(eventName)
        }
    }

    private val sessionNumbers = intArrayOf(1, 3, 5, 10)
}
