/*
 * Sends each event and each consent change to both analyst lists, filtering analysts first.
 */
package com.app.analytics

import analytics.AbstractAnalyst
import analytics.AbstractEventAnalyst

/**
 * The analytics SDK wrappers the app sends its events to.
 */
class AnalyticsConfig(
    private val eventAnalysts: List<AbstractEventAnalyst>,
    private val analysts: List<AbstractAnalyst>
) {

    fun logEvent(eventName: String, eventParams: Map<String, String>) {
        eventAnalysts.forEach { it.logEvent(eventName, eventParams) }
        // Filtering analysts get the event without a noBackup flag; plain ones always get it with
        // noBackup false.
        analysts.forEach { it.logEvent(eventName, eventParams, noBackup = false) }
    }

    /** Switches user tracking and data collection of every analyst. */
    fun setConsent(isGranted: Boolean) {
        eventAnalysts.forEach { it.configure(isGranted) }
        // Filtering analysts take consent through configure, plain ones through setDataCollection.
        analysts.forEach { it.setDataCollection(isGranted) }
    }
}
