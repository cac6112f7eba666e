/*
 * Forwards events to the injected Analytics and defines the Source values that events turn into
 * "popup" or "settings" labels.
 */
package com.dradario.gdpr.android.controller.events

import com.dradario.gdpr.base.analytics.Analytics

class EventLogger(private val analytics: Analytics) {

    enum class Source {
        POPUP, SETTINGS;

        companion object {
            fun toLabel(source: Source) = when (source) {
                POPUP -> "popup"
                SETTINGS -> "settings"
            }
        }
    }

    /**
     * orEmpty turns null params into an empty map, so Analytics always receives a non-null map.
     */
    fun logEvent(event: AnalyticsEvent) = analytics.logEvent(event.name, event.params.orEmpty())
}
