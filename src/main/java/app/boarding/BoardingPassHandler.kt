/*
 * Logs the repeat decision and the boarding pass against a persisted store. create copies any
 * older flags into the store once and then builds the handler. The handler keeps the last repeat
 * decision in memory and checks it together with the stored eventsLogged flag before it logs a
 * pass.
 */
package app.boarding

import android.content.Context
import app.analytics.common.BaseEventHandler
import app.analytics.common.CommonEventHandler
import app.analytics.event.AnalyticsEvent
import app.analytics.logger.AnalyticsLogger
import app.boarding.migration.BoardingMigrationStore
import app.boarding.migration.BoardingPassMigrationData
import com.app.analytics.events.model.boarding.BoardingPassed

/**
 * Logs whether the onboarding repeats, and the boarding pass once, unless the onboarding repeats;
 * a pass already logged (also by an older version, see the migration data) is skipped.
 */
class BoardingPassHandler(
    private val logger: AnalyticsLogger,
    private val store: BoardingMigrationStore
) : BaseEventHandler<AnalyticsEvent>() {

    /**
     * Not persisted: each new handler starts with false until an OnboardingRepeatEvent arrives.
     */
    private var willRepeat = false

    override val filter: (AnalyticsEvent) -> Boolean = { event ->
        event is BoardingPassed || event is OnboardingRepeatEvent
    }

    override fun handleEvent(event: AnalyticsEvent) {
        if (event is OnboardingRepeatEvent) {
            willRepeat = event.willRepeat
            logger.logEvent("onboarding_repeat", mapOf("will_repeat" to event.willRepeat.toString()))
        } else if (event is BoardingPassed) {
            // With eventsLogged true and willRepeat false the pass is skipped; after
            // OnboardingRepeatEvent(true) the same pass is logged again.
            if (store.eventsLogged && !willRepeat) return logSkip(event)
            logger.logEvent("boarding_passed", mapOf("with_purchase" to event.withPurchase.toString()))
            // Both flags are set after the log, so the next pass is skipped unless a repeat is
            // announced.
            store.boardingShown = true
            store.eventsLogged = true
        }
    }

    companion object {

        fun create(context: Context, logger: AnalyticsLogger, data: CommonEventHandler.StartData): BoardingPassHandler {
            val store = PreferenceBoardingMigrationStore(context)
            // Migration runs once: migrated is set even when onboardingMigration is null, so data
            // that arrives later is never applied.
            if (!store.migrated) {
                data.onboardingMigration
                    ?.let { BoardingPassMigrationData(it.wasShown, it.eventsLogged) }
                    ?.let {
                        store.boardingShown = it.wasBoardingShown
                        store.eventsLogged = it.wereEventsLogged
                    }
                store.migrated = true
            }
            return BoardingPassHandler(logger, store)
        }
    }
}

/**
 * Backs the store with the boardingMigration preferences; each setter writes with apply, so reads
 * see the new value at once.
 */
private class PreferenceBoardingMigrationStore(context: Context) : BoardingMigrationStore {

    private val preferences = context.getSharedPreferences("boardingMigration", Context.MODE_PRIVATE)

    override var migrated: Boolean
        get() = preferences.getBoolean("migrated", false)
        set(value) = preferences.edit().putBoolean("migrated", value).apply()

    override var boardingShown: Boolean
        get() = preferences.getBoolean("boardingShown", false)
        set(value) = preferences.edit().putBoolean("boardingShown", value).apply()

    override var eventsLogged: Boolean
        get() = preferences.getBoolean("eventsLogged", false)
        set(value) = preferences.edit().putBoolean("eventsLogged", value).apply()
}
