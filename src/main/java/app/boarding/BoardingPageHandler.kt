/*
 * Turns boarding screen events into logs: the filter admits Shown and PageOpened, and handleEvent
 * logs the event name, adding the page number for PageOpened.
 */
package app.boarding

import app.analytics.common.BaseEventHandler
import app.analytics.event.AnalyticsEvent
import app.analytics.logger.AnalyticsLogger
import com.app.analytics.events.model.boarding.PageOpened
import com.app.analytics.events.model.boarding.Shown

class BoardingPageHandler(
    private val logger: AnalyticsLogger
) : BaseEventHandler<ScreenEvent>() {

    override val filter: (AnalyticsEvent) -> Boolean = { event ->
        event is Shown || event is PageOpened
    }

    /**
     * PageOpened(2) logs boarding_page_opened with page "2"; of the events the filter admits, only
     * Shown reaches the else branch.
     */
    override fun handleEvent(event: ScreenEvent) {
        when (event) {
            is PageOpened -> logger.logEvent("boarding_page_opened", mapOf("page" to event.page.toString()))
            else -> logger.logEvent("boarding_shown")
        }
    }
}
