/*
 * Shows the advertising and analytics switches, bound to the stored values and the controller's
 * links. On save it passes both checked states to ConsentController.showConsentDialog, together
 * with the consent type and the popup flag that subclasses override.
 */
package com.dradario.gdpr.android.confirmation

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.dradario.gdpr.android.R
import com.dradario.gdpr.android.controller.ConsentController
import com.dradario.gdpr.android.controller.ScreenOrientation
import com.dradario.gdpr.android.storage.GdprSettingsStore
import com.dradario.gdpr.android.widget.ConsentSwitchView
import com.dradario.gdpr.android.widget.ConsentSwitchView.ConsentItemType
import com.dradario.gdpr.base.ConsentType

/**
 * The advertising and analytics switches, saved together; opened as the popup from a dialog.
 */
open class PrivacySettingsActivity : ConfirmationActivity() {

    /** True for the popup, false for the settings screen. */
    protected open val popup = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_settings)
        // The store is read once here for the starting switch values, and again on each save for
        // the consent type.
        val store = GdprSettingsStore(this)
        val privacyParams = ConsentController.getPrivacyParams()
        val advertising = findViewById<ConsentSwitchView>(R.id.consentSwitchAdvertising)
        val analytics = findViewById<ConsentSwitchView>(R.id.consentSwitchAnalytics)
        // Each switch gets its item type, the links shown under it and its starting value from the
        // store.
        advertising.bind(ConsentItemType.ADVERTISING, privacyParams.advertisingLinks, store.advertisingCollectDataEnabled)
        analytics.bind(ConsentItemType.ANALYTICS, privacyParams.analyticsLinks, store.analyticsCollectDataEnabled)
        findViewById<View>(R.id.btnSave).setOnClickListener {
            // The saved event names only GDPR and CCPA saves; where no rules apply it counts as GDPR.
            val type = store.consentType.takeIf { it == ConsentType.GDPR || it == ConsentType.CCPA } ?: ConsentType.GDPR
            // popup is read only when Save is tapped, after construction, so the false override in
            // the settings subclass is already in effect.
            ConsentController.showConsentDialog(type, popup, advertising.checked, analytics.checked)
        }
    }

    companion object {
        fun start(activity: Activity, requestCode: Int, screenOrientation: ScreenOrientation) =
            start(activity, PrivacySettingsActivity::class.java, requestCode, screenOrientation)
    }
}
