/*
 * Exposes one nullable long preference as a Holder by delegating value reads and writes to a
 * NullableLongStore, whose default may itself be null.
 */
package app.preferences

import android.content.SharedPreferences
import app.holder.Holder
import app.util.preferences.NullableLongStore

/**
 * Nullable Long [Holder] backed by [SharedPreferences].
 */
class NullableLongPreference(
        preferences: SharedPreferences,
        holderName: String,
        defaultValue: Long?
) : Holder<Long?> {

    private val store = NullableLongStore(preferences, holderName, defaultValue)

    override var value: Long? by store
}
