/*
 * Reuses the parent's layout and save flow with popup set to false, and reveals the contact
 * button, which forwards to ConsentController.notifySupportRequested.
 */
package com.dradario.gdpr.android.confirmation

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.dradario.gdpr.android.R
import com.dradario.gdpr.android.controller.ConsentController
import com.dradario.gdpr.android.controller.ScreenOrientation

/**
 * The settings screen: the switches and a contact action that asks the listeners for support.
 */
class PrivacySettingsWithContactActivity : PrivacySettingsActivity() {

    override val popup = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The parent inflates the layout, so btnContact can be found only after super.onCreate
        // returns.
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.btnContact).apply {
            // The button is made visible only here; the parent screen never touches it.
            visibility = View.VISIBLE
            setOnClickListener { ConsentController.notifySupportRequested() }
        }
    }

    companion object {
        fun start(activity: Activity, requestCode: Int, screenOrientation: ScreenOrientation) =
            start(activity, PrivacySettingsWithContactActivity::class.java, requestCode, screenOrientation)
    }
}
