/*
 * Builds the event logged when consent is accepted, naming it by consent type and stamping it with
 * the creation time and the given aaid.
 */
package com.dradario.gdpr.android.controller.events

import com.dradario.gdpr.base.ConsentType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ConsentAcceptedEvent(
        type: ConsentType,
        aaid: String
) : AnalyticsEvent {

    /**
     * GDPR and CCPA get fixed names; any other type falls back to its own eventName.
     */
    override val name = when (type) {
        ConsentType.CCPA -> "ccpa_accepted"
        ConsentType.GDPR -> "gdpr_accepted"
        else -> type.eventName
    }
    /**
     * The timestamp is taken at construction, not at logging, and carries a numeric zone offset
     * such as +0100.
     */
    override val params = mapOf(
            "date_time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.UK).format(Date()),
            "aaid" to aaid
    )
}
