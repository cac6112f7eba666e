/*
 * Defines the install and startup events and the handlers that log them. A handler takes an event
 * only through its filter; handleEvent logs the event and, for install events, sets a per-name
 * flag in the installEvents preferences.
 */
package app.analytics.install

import android.content.Context
import app.analytics.common.BaseEventHandler
import app.analytics.event.AnalyticsEvent
import app.analytics.logger.AnalyticsLogger

/** Sent on every start; the install handlers log it once per install. */
class InstallEvent : AnalyticsEvent

/** Sent on every start and logged every time. */
class StartupEvent : AnalyticsEvent

/**
 * Logs [eventName] for the first [InstallEvent] of this install; the flag is kept in shared
 * preferences, so it is cleared only with the app's data.
 */
abstract class OncePerInstallHandler(
    context: Context,
    protected val logger: AnalyticsLogger,
    private val eventName: String
) : BaseEventHandler<AnalyticsEvent>() {

    /**
     * All handlers share one file, keyed by event name, so bi_install and bi_install_aso keep
     * separate flags.
     */
    private val preferences = context.getSharedPreferences("installEvents", Context.MODE_PRIVATE)

    override val filter: (AnalyticsEvent) -> Boolean = { event ->
        event is InstallEvent && !preferences.getBoolean(eventName, false)
    }

    /**
     * apply updates the in-memory preferences at once, so a second InstallEvent fails the filter
     * even before the disk write ends.
     */
    override fun handleEvent(event: AnalyticsEvent) {
        logger.logEvent(eventName)
        preferences.edit().putBoolean(eventName, true).apply()
    }
}

class BiInstallHandler(context: Context, logger: AnalyticsLogger) :
    OncePerInstallHandler(context, logger, "bi_install") {

    /**
     * Adds StartupEvent, logged as bi_startup on every start, on top of the once-only bi_install
     * check.
     */
    override val filter: (AnalyticsEvent) -> Boolean = { event ->
        event is StartupEvent || super.filter(event)
    }

    override fun handleEvent(event: AnalyticsEvent) {
        if (event is StartupEvent) logger.logEvent("bi_startup") else super.handleEvent(event)
    }
}

class BiInstallAsoHandler(context: Context, logger: AnalyticsLogger) :
    OncePerInstallHandler(context, logger, "bi_install_aso")
