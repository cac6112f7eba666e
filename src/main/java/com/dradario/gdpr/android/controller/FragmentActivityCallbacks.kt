/*
 * Registered by ConsentController.init, these callbacks keep the dialog holder tracking the
 * current FragmentActivity. Created and resumed activities are tracked, destroyed ones are
 * cleared, and activities of any other type are ignored.
 */
package com.dradario.gdpr.android.controller

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

class FragmentActivityCallbacks : ActivityLifecycleAdapter() {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is FragmentActivity) {
            ConsentController.getDialogs().trackActivity(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is FragmentActivity) {
            ConsentController.getDialogs().trackActivity(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is FragmentActivity) {
            ConsentController.getDialogs().clearActivity(activity)
        }
    }
}
