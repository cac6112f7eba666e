/*
 * Base for the consent screens launched over the tracked activity. The orientation goes in through
 * the intent and is applied in onCreate, and subclasses set their own layout after calling super.
 */
package com.dradario.gdpr.android.confirmation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.dradario.gdpr.android.controller.ScreenOrientation
import com.dradario.gdpr.android.controller.putConsentScreenOrientation
import com.dradario.gdpr.android.controller.setConsentScreenOrientation

/**
 * A consent screen opened over the tracked activity, which stays tracked beneath it.
 */
abstract class ConfirmationActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setConsentScreenOrientation()
    }

    companion object {
        internal fun start(
            activity: Activity,
            screen: Class<out ConfirmationActivity>,
            requestCode: Int,
            screenOrientation: ScreenOrientation
        ) {
            val intent = Intent(activity, screen).putConsentScreenOrientation(screenOrientation)
            // Launched for a result with the caller's code; on Android a negative code, such as
            // ConsentConfig.defaultRequestCode, returns no result.
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
