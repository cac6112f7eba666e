/*
 * A base for lifecycle trackers: onActivityResumed does nothing here, so subclasses override only
 * the callbacks they need.
 */
package app.session.util

import android.app.Activity
import com.dradario.gdpr.android.controller.ActivityLifecycleAdapter

/**
 * Empty defaults for the resume, pause and save-state callbacks.
 */
abstract class ActivityLifecycleTracker : ActivityLifecycleAdapter() {
    override fun onActivityResumed(activity: Activity) {
    }
}
