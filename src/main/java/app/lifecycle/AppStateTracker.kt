/*
 * Turns activity lifecycle callbacks into AppState changes for a single listener. The first
 * activity creation reports CREATE. A start when no activity is started reports FOREGROUND. When
 * the last started activity stops, it reports USER_EXIT if that activity is finishing; otherwise
 * it posts BACKGROUND to run 700 ms later, and any new start cancels it.
 */
package app.lifecycle

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import app.session.util.ActivityLifecycleTracker

/**
 * Tracks app-wide lifecycle events and triggers callbacks on state changes.
 */
class AppStateTracker(
    private val listener: AppStateListener
) : ActivityLifecycleTracker() {

    private var state: AppState? = null
    private var hasCreated = false
    private var createdCount = 0
    private var startedCount = 0

    private val handler = Handler()
    /**
     * A single reused instance, so removeCallbacks in onActivityStarted can cancel the pending
     * BACKGROUND report.
     */
    private val backgroundTask = BackgroundRunnable()

    private inner class BackgroundRunnable : Runnable {
        override fun run() {
            setState(AppState.BACKGROUND)
        }
    }

    private fun setState(newState: AppState) {
        state = newState
        listener.onStateChanged(newState)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // CREATE is reported only once per tracker. Later creations with no live activities
        // (createdCount 0) report FOREGROUND unless that is already the state.
        if (!hasCreated) {
            hasCreated = true
            setState(AppState.CREATE)
        } else if (state != AppState.FOREGROUND && createdCount == 0) {
            setState(AppState.FOREGROUND)
        }
        createdCount++
    }

    override fun onActivityDestroyed(activity: Activity) {
        createdCount--
    }

    override fun onActivityStarted(activity: Activity) {
        // Cancels a pending BACKGROUND report, so a start within 700 ms of the last stop leaves
        // the state unchanged.
        handler.removeCallbacks(backgroundTask)
        if (state != AppState.FOREGROUND && startedCount == 0) {
            setState(AppState.FOREGROUND)
        }
        startedCount++
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
        if (startedCount == 0) {
            // Reached only when the last started activity stops. A finishing activity reports
            // USER_EXIT at once, with no delayed BACKGROUND report.
            if (activity.isFinishing) {
                // Indicates an explicit user exit
                setState(AppState.USER_EXIT)
            } else {
                handler.postDelayed(backgroundTask, 700L)
            }
        }
    }
}
