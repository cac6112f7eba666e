/*
 * Exposes one long preference as a Holder by delegating value reads and writes to a LongStore
 * built from the given name and default.
 */
package app.preferences

import android.content.SharedPreferences
import app.holder.Holder
import app.util.preferences.LongStore

/**
 * Long [Holder] backed by [SharedPreferences].
 */
class LongPreference(
        preferences: SharedPreferences,
        holderName: String,
        defaultValue: Long
) : Holder<Long> {

    private val store = LongStore(preferences, holderName, defaultValue)

    override var value: Long by store
}
