package app.boarding

import app.analytics.event.AnalyticsEvent

/**
 * An event of the boarding screens.
 */
interface ScreenEvent : AnalyticsEvent
