/*
 * Describes a save of consent settings; the name comes from the dialog type, and params record the
 * source and both toggles as on/off.
 */
package com.dradario.gdpr.android.controller.events

import com.dradario.gdpr.android.controller.events.EventLogger.Source
import com.dradario.gdpr.base.ConsentType

class SettingsSavedEvent(
        dialogType: ConsentType,
        popup: Boolean,
        advertising: Boolean,
        analytics: Boolean
) : AnalyticsEvent {

    /**
     * Only GDPR and CCPA are valid; NONE or UNDEFINED make the constructor itself throw
     * IllegalStateException, because name is set during construction.
     */
    override val name = when (dialogType) {
        ConsentType.GDPR -> "gdpr_settings_saved"
        ConsentType.CCPA -> "ccpa_settings_saved"
        ConsentType.NONE, ConsentType.UNDEFINED -> throw IllegalStateException(
                "Wrong dialog type: [$dialogType]. SettingsSavedEvent should be logged only for CCPA or GDPR dialog types"
        )
    }

    /**
     * For example, (GDPR, false, true, false) gives gdpr_settings_saved with source=settings,
     * advertising=on and analytics=off.
     */
    override val params = mapOf(
            "source" to Source.toLabel(if (popup) Source.POPUP else Source.SETTINGS),
            "advertising" to advertising.toToggleState(),
            "analytics" to analytics.toToggleState()
    )

    private fun Boolean.toToggleState() = if (this) "on" else "off"
}
