/*
 * Decides when a new session begins, based on AppState changes, and reports each one through
 * onNewSession after incrementing the counter. CREATE always starts a session. USER_EXIT sets a
 * flag, so the next FOREGROUND starts a session. BACKGROUND records the time, and the next
 * FOREGROUND starts a session only if at least timeoutMillis has passed since then.
 */
package app.session.tracking

import app.lifecycle.AppState
import app.lifecycle.AppStateListener
import app.session.store.SessionCounter

/**
 * Monitors application lifecycle to start new sessions based on timeouts and user exits.
 */
class SessionTracker(private val counter: SessionCounter, private val timeoutMillis: Long,

                     private val onNewSession: (SessionNumber) -> Unit) : AppStateListener {

    /**
     * Null means no background time is waiting to be checked. It is cleared after each foreground
     * check, so each background period is measured only once.
     */
    private var lastBackgroundTime: Long? = null

    private var exitedByUser = false

    override fun onStateChanged(state: AppState) {
        when (state) {
            AppState.CREATE -> onAppCreated()

            AppState.FOREGROUND -> onForeground()

            AppState.BACKGROUND -> recordBackgroundTime()

            AppState.USER_EXIT -> onUserExit() }
    }

    /** Increments the session counter and dispatches a new [SessionNumber]. */
    private fun emitNewSession() {
        val number = counter.increment()
        onNewSession(SessionNumber(number))
    }

    private fun onAppCreated() = emitNewSession()

    private fun recordBackgroundTime() {
        lastBackgroundTime = System.currentTimeMillis()
    }

    private fun onForeground() {
        // The exit flag is checked first, and lastBackgroundTime is not cleared in this branch.
        if (exitedByUser) {
            // Always start new session after explicit exit
            exitedByUser = false
            emitNewSession()
        } else {
            val lastTime = lastBackgroundTime
            if (lastTime != null) {
                val elapsed = System.currentTimeMillis() - lastTime
                // Example: with timeoutMillis 600000 and BACKGROUND at 1000, a FOREGROUND at
                // 601000 gives an elapsed time of 600000 and starts a new session; a FOREGROUND at
                // 600999 does not.
                if (elapsed >= timeoutMillis) {
                    // Session expired
                    emitNewSession()
                }
                clearBackgroundTime()
            }
        }
    }

    private fun onUserExit() {
        exitedByUser = true
    }

    private fun clearBackgroundTime() {
        lastBackgroundTime = null
    }
}
