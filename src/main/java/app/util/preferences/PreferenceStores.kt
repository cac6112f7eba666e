/*
 * Property delegates over one SharedPreferences key. The base class does the writing, and each
 * subclass reads with its typed getter and supplies the typed put, so a property declared as var x
 * by IntStore(prefs, "k", 0) maps straight to key k.
 */
package app.util.preferences

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegates that read and write one key of [SharedPreferences]; a missing key reads as
 * the default.
 */
abstract class PreferenceStore<T>(
    protected val preferences: SharedPreferences,
    protected val key: String,
    protected val defaultValue: T
) : ReadWriteProperty<Any?, T> {

    /**
     * Returns the editor so setValue can chain apply after it.
     */
    protected abstract fun SharedPreferences.Editor.put(value: T): SharedPreferences.Editor

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // apply updates the in-memory map at once and writes to disk in the background.
        preferences.edit().put(value).apply()
    }
}

class IntStore(preferences: SharedPreferences, key: String, defaultValue: Int) :
    PreferenceStore<Int>(preferences, key, defaultValue) {
    override fun getValue(thisRef: Any?, property: KProperty<*>) = preferences.getInt(key, defaultValue)
    override fun SharedPreferences.Editor.put(value: Int) = putInt(key, value)
}

class LongStore(preferences: SharedPreferences, key: String, defaultValue: Long) :
    PreferenceStore<Long>(preferences, key, defaultValue) {
    override fun getValue(thisRef: Any?, property: KProperty<*>) = preferences.getLong(key, defaultValue)
    override fun SharedPreferences.Editor.put(value: Long) = putLong(key, value)
}

/** Null is stored as a removed key. */
class NullableLongStore(preferences: SharedPreferences, key: String, defaultValue: Long?) :
    PreferenceStore<Long?>(preferences, key, defaultValue) {
    /**
     * contains is checked first because getLong cannot return null; the 0 is never returned, since
     * the key is known to exist.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>) =
        if (preferences.contains(key)) preferences.getLong(key, 0) else defaultValue
    /**
     * With a null default, setting 5 reads back 5; setting null removes the key, so reads return
     * null again.
     */
    override fun SharedPreferences.Editor.put(value: Long?) = if (value == null) remove(key) else putLong(key, value)
}

class StringStore(preferences: SharedPreferences, key: String, defaultValue: String?) :
    PreferenceStore<String?>(preferences, key, defaultValue) {
    override fun getValue(thisRef: Any?, property: KProperty<*>) = preferences.getString(key, defaultValue)
    override fun SharedPreferences.Editor.put(value: String?) = putString(key, value)
}
