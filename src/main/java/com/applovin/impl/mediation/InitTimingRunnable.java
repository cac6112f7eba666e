/*
 * Holds an initialization status and message, and when run reports the adapter initialization to
 * the task owner's mediation service, together with how long it took.
 */
package com.applovin.impl.mediation;

import android.os.SystemClock;

import com.applovin.mediation.adapter.MaxAdapter;

class InitTimingRunnable implements Runnable {
    final InitTimingTask task;
    final MaxAdapter.InitializationStatus status;
    final String message;

    InitTimingRunnable(final InitTimingTask initTimingTask, final MaxAdapter.InitializationStatus initializationStatus, final String message) {
        this.task = initTimingTask;
        this.status = initializationStatus;
        this.message = message;
    }

    // Reports the adapter initialization result with the time elapsed since it started.
    @Override
    public void run() {
        // elapsedRealtime is monotonic, so clock changes don't affect this; for example, start
        // 1000 and now 1350 gives 350 ms.
        final long elapsed = SystemClock.elapsedRealtime() - this.task.initStartTime;
        this.task.owner.mediator.sdk.getMediationService().reportAdapterInitialization(this.task.owner.mediator.adapterSpec, elapsed, this.status, this.message);
    }
}
