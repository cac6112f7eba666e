/*
 * Creates each holder over the one SharedPreferences instance it was given, passing the holder
 * name on to the holder's store. Each call builds a new holder object.
 */
package app.preferences

import android.content.SharedPreferences
import app.holder.Holder
import app.holder.HolderFactory

/**
 * [SharedPreferences] based [HolderFactory].
 */
class PreferenceProvider(private val preferences: SharedPreferences) : HolderFactory() {

    /**
     * The non-null int and long holders default to 0, while the nullable long and string holders
     * default to null.
     */
    override fun intHolder(holderName: String): Holder<Int> {
        return IntPreference(preferences, holderName, 0)
    }

    override fun longHolder(holderName: String): Holder<Long> {
        return LongPreference(preferences, holderName, 0)
    }

    override fun nullableLongHolder(holderName: String): Holder<Long?> {
        return NullableLongPreference(preferences, holderName, defaultLong)
    }

    override fun stringHolder(holderName: String): Holder<String?> {
        return StringPreference(preferences, holderName, defaultString)
    }
}
