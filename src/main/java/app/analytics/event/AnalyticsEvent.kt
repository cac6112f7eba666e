package app.analytics.event

/**
 * Marker for the events that the common event handlers dispatch.
 */
interface AnalyticsEvent
