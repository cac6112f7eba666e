package app.session.store

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.session.api.SessionNumberSource
import app.session.promo.PromoPrefs
import app.session.promo.SessionNumberMigrationStrategy
import app.util.preferences.IntStore

/**
 * Stores session numbers in SharedPreferences.
 * Supports migration strategies from promo data or start fresh.
 */
class SharedPrefsSessionNumber(application: Application,
                               sessionNumberMigrationStrategy: SessionNumberMigrationStrategy):
    SessionCounter, SessionNumberSource {

    /**
     * Declared before sessionNumberProperty, whose initializer calls resolveInitialNumber and
     * reads this field. If moved below it, appContext would still be null there.
     */
    private val appContext = application

    private val prefs: SharedPreferences =
        application.getSharedPreferences("com.dradario.session.prefs", Context.MODE_PRIVATE)

    // Property delegate for session counter
    private val sessionNumberProperty =
        IntStore(prefs, "KEY_SESSION_NUMBER", resolveInitialNumber(sessionNumberMigrationStrategy))

    private var prefsSessionNumber by sessionNumberProperty

    /**
     * Resolves the starting session number based on the migration strategy.
     */
    private fun resolveInitialNumber(strategy: SessionNumberMigrationStrategy): Int = when (strategy) {
        // This runs on every construction, so MigrateFromPromo reads PromoPrefs even when a number
        // is already stored.
        SessionNumberMigrationStrategy.StartFromZero   -> 0
        SessionNumberMigrationStrategy.MigrateFromPromo -> PromoPrefs(appContext).getEventCounter()
        is SessionNumberMigrationStrategy.Fixed          -> strategy.count
    }

    override fun getSessionNumber(): Int = readSessionNumber()

    override fun increment(): Int {
        // Write incremented value, then re-read
        writeSessionNumber(readSessionNumber() + 1)
        return readSessionNumber()
    }

    private fun readSessionNumber(): Int = prefsSessionNumber
    private fun writeSessionNumber(value: Int) {
        prefsSessionNumber = value
    }
}
