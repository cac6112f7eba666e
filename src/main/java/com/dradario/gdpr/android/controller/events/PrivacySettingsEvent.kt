/*
 * Event named privacy_settings whose only parameter is the source label, "popup" or "settings".
 */
package com.dradario.gdpr.android.controller.events

import com.dradario.gdpr.android.controller.events.EventLogger.Source

class PrivacySettingsEvent(
        source: Source
) : AnalyticsEvent {
    override val name = "privacy_settings"
    override val params = mapOf(
            "source" to Source.toLabel(source)
    )
}
