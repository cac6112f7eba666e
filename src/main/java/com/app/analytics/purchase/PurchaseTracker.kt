/*
 * Turns a purchase screen display into one logged event.
 */
package com.app.analytics.purchase

import app.analytics.logger.AnalyticsLogger

class PurchaseTracker(private val logger: AnalyticsLogger) {

    /** Logs purchase_screen_show with the screen, the comma-joined product ids and the extra params. */
    fun logPurchaseScreenShow(productIds: List<String>, extraParams: Map<String, String>, screenName: String) {
        // With map +, the right side wins, so screen_name and product_ids in extraParams are
        // replaced; ids [a, b] give "a,b".
        logger.logEvent(
            "purchase_screen_show",
            extraParams + mapOf("screen_name" to screenName, "product_ids" to productIds.joinToString(","))
        )
    }
}
