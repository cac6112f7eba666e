/*
 * Contract for anything that receives an analytics event through handle.
 */
package app.analytics.common

import app.analytics.event.AnalyticsEvent

interface EventHandler {

    fun handle(event: AnalyticsEvent)

}
