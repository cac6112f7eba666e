/*
 * By default, a plain ConversionListener and a filter that admits no extra events.
 */
package analytics.appsflyer

import analytics.EventFilter

data class AppsFlyerAnalystParams(
    val id: String,
    val conversionListener: ConversionListener = ConversionListener(),
    val additionalEventFilter: EventFilter = RejectAllEventFilter()
)
