/*
 * A two-button confirmation screen: confirm hands off to ConsentController.showPendingDialog,
 * cancel just finishes, and start opens the screen for a result through the shared
 * ConfirmationActivity launcher.
 */
package com.dradario.gdpr.android.confirmation

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.dradario.gdpr.android.R
import com.dradario.gdpr.android.controller.ConsentController
import com.dradario.gdpr.android.controller.ScreenOrientation

/**
 * Asks to confirm sharing less data; confirming saves the pending settings.
 */
class DataShareConfirmationActivity : ConfirmationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_share_confirmation)
        // Confirm does not finish this screen itself; only cancel calls finish().
        findViewById<View>(R.id.btnConfirm).setOnClickListener { ConsentController.showPendingDialog() }
        findViewById<View>(R.id.btnCancel).setOnClickListener { finish() }
    }

    companion object {
        /**
         * Only the Class passed in differs here; the launch itself is done by
         * ConfirmationActivity.start.
         */
        fun start(activity: Activity, requestCode: Int, screenOrientation: ScreenOrientation) =
            start(activity, DataShareConfirmationActivity::class.java, requestCode, screenOrientation)
    }
}
