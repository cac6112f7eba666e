/*
 * Exposes one nullable string preference as a Holder by delegating value reads and writes to a
 * StringStore built from the given name and default.
 */
package app.preferences

import android.content.SharedPreferences
import app.holder.Holder
import app.util.preferences.StringStore

/**
 * String [Holder] backed by [SharedPreferences].
 */
class StringPreference(
        preferences: SharedPreferences,
        holderName: String,
        defaultValue: String?
) : Holder<String?> {

    private val store = StringStore(preferences, holderName, defaultValue)

    override var value: String? by store
}
