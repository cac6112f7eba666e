package app.consent

import com.dradario.gdpr.android.controller.ConsentListener

/**
 * No-op implementation of every ConsentListener callback, so subclasses such as the dialog
 * listener and SupportController override only what they need.
 */
open class DefaultConsentListener : ConsentListener {

    override fun onConsentResult(consent: Boolean) { }

    override fun onSupportRequested() { }

    override fun onAdvtPermissionChanged(advtPermission: Boolean) { }

    override fun onAnalyticsPermissionChanged(analyticsPermission: Boolean) { }
}
