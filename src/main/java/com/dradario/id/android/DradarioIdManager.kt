/*
 * Keeps one process-wide id behind a lock. init must run first to build the storages. getId then
 * returns the cached id, or else picks one found in other apps or creates a new one, and saves it
 * locally. fetchIdAsync runs the same getId on a pooled thread.
 */
package com.dradario.id.android

import android.app.Application
import java.util.concurrent.Executors

/**
 * Obtains the Dradario id from memory, from the Dradario id content providers of installed apps
 * ([RemoteStorage]) or by creating a new one with [DradarioIdFactory]. The chosen id is saved to
 * [LocalStorage] and kept in memory until the process is killed.
 */
internal object DradarioIdManager {

    private val executor = Executors.newCachedThreadPool()
    private lateinit var localStorage: LocalStorage
    private lateinit var application: Application
    private lateinit var remoteStorages: RemoteStorage
    private lateinit var idFactory: DradarioIdFactory
    private var currentId: DradarioId? = null

    /**
     * Retrieves the current Dradario id on a background thread and passes it to [callback].
     */
    fun fetchIdAsync(callback: (String) -> Unit) {
        // The callback runs on the executor thread, not on the caller's thread.
        executor.execute { callback(getId()) }
    }

    /**
     * Synchronized so that concurrent first calls cannot each pick and save a different id.
     */
    @Synchronized
    fun getId(): String {
        // After the first call the id stays fixed for the life of the process, even if older ids
        // appear in other apps later.
        currentId?.let { return it.uuid }
        // The oldest id found among installed apps wins
        val id = remoteStorages.findAllStoredIds().minByOrNull { it.timeCreatedInMillis }
            ?: idFactory.createId()
        // Example: if remote ids have times 1000 and 500, the one with 500 is kept and saved; if
        // none are found, a fresh id is saved. Saving here lets this app's own provider serve the
        // chosen id.
        localStorage.saveId(id)
        currentId = id
        return id.uuid
    }

    /**
     * Returns a [LocalStorage] holding [DradarioId]'s within the current device.
     */
    fun getLocalStorage() = localStorage

    @Synchronized
    fun init(application: Application) {
        // Repeated init calls do nothing. Calling getId before init throws, because its lateinit
        // fields are still unset.
        if (::application.isInitialized.not()) {
            this.application = application
            this.localStorage = LocalStorage(application)
            this.remoteStorages = RemoteStorage(application)
            this.idFactory = DradarioIdFactory()
        }
    }
}
