/*
 * Saves and reads one id in a private preferences file, under the same keys the content provider
 * uses as column names.
 */
package com.dradario.id.android

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

/**
 * Keeps the Dradario id in shared preferences on this device.
 */
internal class LocalStorage(application: Application) {

    /**
     * Lazy, so the preferences file is only opened on the first save or load.
     */
    private val preferences by lazy {
        application.getSharedPreferences("DradarioIdLocalStorage", Context.MODE_PRIVATE)
    }

    /**
     * Saves [id] and its creation time to local storage.
     *  @param id [DradarioId] to be saved.
     */
    @SuppressLint("ApplySharedPref")
    fun saveId(id: DradarioId) {
        val edit = preferences.edit()
        edit.putString("g_uuid", id.uuid)
        edit.putLong("g_time_created", id.timeCreatedInMillis)
        // commit writes synchronously, so the id is on disk before saveId returns.
        edit.commit()
    }

    /**
     * Loads saved [DradarioId] from shared preferences.
     * Returns saved [DradarioId], null if there is no valid id.
     */
    fun loadId(): DradarioId? {
        val uuid = preferences.getString("g_uuid", null)
        val timeCreated = preferences.getLong("g_time_created", 0)

        // A missing UUID, or a stored time of 0, both count as no id.
        return if (uuid == null || timeCreated == 0L) {
            null
        } else {
            DradarioId(uuid, timeCreated)
        }
    }
}
