/*
 * getSessionsStartN(3) gives sessions_start_3, which AnalyticsEventNames.isTrackedEvent matches.
 */
package app.analytics.name

object AnalyticsEventName {
    fun getSessionsStartN(number: Int) = "sessions_start_$number"
}
