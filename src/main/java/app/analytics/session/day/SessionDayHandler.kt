/*
 * Logs the day-session event at most once per UTC calendar day. It remembers the time of the last
 * logging in private shared preferences.
 */
package app.analytics.session.day

import android.content.Context
import app.analytics.common.BaseEventHandler
import app.analytics.event.AnalyticsEvent
import app.analytics.logger.AnalyticsLogger
import java.util.concurrent.TimeUnit

class SessionDayHandler(
    context: Context,
    private val logger: AnalyticsLogger
) : BaseEventHandler<SessionDayEvent>() {

    override val filter: (AnalyticsEvent) -> Boolean = { event ->
        event is SessionDayEvent && !checkShownToday()
    }

    private val preferences = context.getSharedPreferences(
        "sessionDay",
        Context.MODE_PRIVATE
    )

    private fun checkShownToday() : Boolean {

        val msDay = TimeUnit.DAYS.toMillis(1)
        // Epoch milliseconds divided by a day's length give the UTC day index. The default 0 means
        // never handled, which is day 0, so the event passes. For example, 86_400_000 × 5 + 10 ms
        // and 86_400_000 × 5 + 9_000 ms both give day 5, so the second event is skipped.
        val dayPassed = getLastHandleTime() / msDay
        val dayNow = System.currentTimeMillis() / msDay

        return dayPassed == dayNow
    }

    private fun getLastHandleTime(): Long =
        preferences.getLong("sessionDayEventHandleTime", 0)

    private fun saveLastHandleTime(time: Long) {
        preferences.edit().putLong("sessionDayEventHandleTime", time).apply()
    }

    override fun handleEvent(event: SessionDayEvent) {
        logger.logEvent(event.sessionKey)
        saveLastHandleTime(System.currentTimeMillis())
    }
}
