/*
 * Exposes one integer preference as a Holder by delegating value reads and writes to an IntStore
 * built from the given name and default.
 */
package app.preferences

import android.content.SharedPreferences
import app.holder.Holder
import app.util.preferences.IntStore

/**
 * Integer [Holder] backed by [SharedPreferences].
 */
class IntPreference(
        preferences: SharedPreferences,
        holderName: String,
        defaultValue: Int
) : Holder<Int> {

    private val store = IntStore(preferences, holderName, defaultValue)

    override var value: Int by store
}
