package app.session.promo

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * Accessor for promotional event count stored in SharedPreferences.
 */
class PromoPrefs(application: Application) {
    /**
     * A missing counter key reads as 0, the same as StartFromZero.
     */
    private val prefs: SharedPreferences =
        application.getSharedPreferences("PROMO_PREFS", Context.MODE_PRIVATE)
    /**
     * Retrieves the current promo event counter.
     * @return count of promo events (default 0)
     */
    fun getEventCounter(): Int =
        prefs.getInt("event_counter_onSession", 0)
}
