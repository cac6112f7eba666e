/*
 * Dispatches analytics events to the handlers that start() registers, then fires the
 * onboarding-repeat, install and startup events and begins feeding session events. Events pass
 * through an EventHandlerList in registration order. handle refuses to run until start() has set
 * the started flag, and start() may run only once. Session numbers come from a flow collected in
 * GlobalScope, and each one produces a session-start event and then a session-day event.
 */
package app.analytics.common

import android.content.Context
import app.analytics.event.AnalyticsEvent
import app.analytics.install.InstallEvent
import app.analytics.install.StartupEvent
import app.analytics.logger.AnalyticsLogger
import app.analytics.session.day.SessionDayEvent
import app.analytics.session.number.SessionStartEvent
import app.session.tracking.SessionNumber
import app.boarding.OnboardingRepeatEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

open class CommonEventHandler(
    private val logger: AnalyticsLogger,
    private val currentSessionFlow: Flow<SessionNumber>
) : EventHandler {

    private var started: Boolean = false
    private val handlers = EventHandlerList()

    override fun handle(event: AnalyticsEvent) {
        // Throws IllegalArgumentException when called before start().
        require(started) { "You must call start() method first" }
        handlers.handle(event)
    }

    private fun listenSessionEvents() {
        GlobalScope.launch {
            currentSessionFlow.collect(object : FlowCollector<SessionNumber> {
                override suspend fun emit(value: SessionNumber) {
                    // Each emission yields a session-start event carrying the number, then a
                    // session-day event.
                    handle(SessionStartEvent(value.number))
                    handle(SessionDayEvent())
                }
            })
        }
    }

    fun start(
        context: Context,
        data: StartData,
        commonHandlers: CommonHandlers = CommonHandlers.create(context, logger, data)
    ) {
        require(!started) { "You must call start() only once" }
        // Set before anything is registered, so a second call fails even if the rest of start()
        // threw.
        started = true

        handlers.register(commonHandlers.boardingPass)
        handlers.register(commonHandlers.boardingPage)
        handlers.register(commonHandlers.sessionStartNumber)
        handlers.register(commonHandlers.sessionDay)
        handlers.register(commonHandlers.biInstall)
        handlers.register(commonHandlers.biInstallAso)

        // Dispatched after all six handlers are registered, so each of them receives these startup
        // events.
        handlers.handle(OnboardingRepeatEvent(data.willOnboardingRepeat))
        handlers.handle(InstallEvent())
        handlers.handle(StartupEvent())

        listenSessionEvents()
    }

    class MigrationFlags {
        val wasShown: Boolean get() = throw NullPointerException()
        val eventsLogged: Boolean get() = throw NullPointerException()
    }

    data class StartData(
        val willOnboardingRepeat: Boolean,
        val onboardingMigration: MigrationFlags? = null
    ) {
        override fun toString(): String =
            "Data(willOnboardingRepeat=$willOnboardingRepeat, onboardingMigration=$onboardingMigration)"
    }

}
