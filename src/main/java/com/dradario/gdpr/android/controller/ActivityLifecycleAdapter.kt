/*
 * Gives empty bodies to four activity lifecycle callbacks, leaving the created, resumed and
 * destroyed hooks for subclasses to implement.
 */
package com.dradario.gdpr.android.controller

import android.app.Activity
import android.app.Application
import android.os.Bundle

abstract class ActivityLifecycleAdapter : Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
