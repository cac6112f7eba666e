/*
 * Base for typed handlers: handle forwards an event to handleEvent only when filter accepts it.
 */
package app.analytics.common

import app.analytics.event.AnalyticsEvent
import app.boarding.ScreenEvent
import app.boarding.SkipLogger

abstract class BaseEventHandler<T> : EventHandler {

    abstract val filter: (AnalyticsEvent) -> Boolean
    abstract fun handleEvent(event: T)

    final override fun handle(event: AnalyticsEvent) {
        if (filter(event)) {
            // The cast is unchecked, so filter must accept only events that are T.
            handleEvent(event as T)
        }
    }

    protected fun logSkip(event: ScreenEvent) {
        println("${SkipLogger::class.java} skips ${event::class.java}")
        println("${event::class.java} should be handled by another${EventHandler::class.java}")
    }

}
