/*
 * Maps a config key to its ETag; writes go through apply.
 */
package com.dradario.custompromos.loader.etag

import android.content.Context

/** ETags of the loaded configs, by key, in shared preferences. */
class ETagStore(context: Context) {

    private val preferences = context.getSharedPreferences("promo_etags", Context.MODE_PRIVATE)

    fun contains(key: String) = preferences.contains(key)

    /**
     * A missing key reads as an empty string; use contains to tell it apart from a stored value.
     */
    operator fun get(key: String): String = preferences.getString(key, "").orEmpty()

    operator fun set(key: String, etag: String) {
        preferences.edit().putString(key, etag).apply()
    }
}
