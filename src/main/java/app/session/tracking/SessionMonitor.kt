package app.session.tracking

import android.app.Application
import app.lifecycle.AppStateTracker
import app.session.api.SessionNumberSource
import app.session.promo.SessionNumberMigrationStrategy
import app.session.store.SharedPrefsSessionNumber
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Orchestrates session monitoring by registering lifecycle callbacks and exposing a flow of new sessions.
 */
class SessionMonitor(private val app: Application, private val timeoutMillis: Long = SessionConfig.sessionTimeoutMillis,
                     sessionNumberMigrationStrategy: SessionNumberMigrationStrategy) {
    private val sessionNumberStoreImpl = SharedPrefsSessionNumber(app,
            sessionNumberMigrationStrategy)

    /**
     * replay = 1 hands late collectors the latest session. With DROP_OLDEST, tryEmit never
     * suspends and never fails.
     */
    private val sessionEventsFlow = MutableSharedFlow<SessionNumber>(replay = 1, onBufferOverflow =  BufferOverflow.DROP_OLDEST)

    /** Store for reading and updating the session number. */
    val sessionNumberStore: SessionNumberSource get() = sessionNumberStoreImpl

    /** Flow emitting new session events. */
    val sessionEvents: SharedFlow<SessionNumber> get() = sessionEventsFlow

    /** Registers lifecycle callbacks and begins tracking. */
    fun start() {
        // Call once: each call registers another tracker, which would count every session again.
        app.registerActivityLifecycleCallbacks(
            AppStateTracker(
                SessionTracker(sessionNumberStoreImpl, timeoutMillis) {
                    sessionEventsFlow.tryEmit(it)
            }
        ))
    }
}
