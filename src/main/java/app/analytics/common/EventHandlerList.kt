/*
 * Composite handler that forwards each event to all added handlers in insertion order; register
 * just calls add, and duplicates are kept.
 */
package app.analytics.common

import app.analytics.event.AnalyticsEvent

class EventHandlerList : EventHandler {

    override fun handle(event: AnalyticsEvent) {
        handlers.forEach {
            it.handle(event)
        }
    }

    fun add(handler: EventHandler) {
        handlers += handler
    }

    fun register(handler: EventHandler) {
        add(handler)
    }

    private val handlers = arrayListOf<EventHandler>()
}
