/*
 * Callbacks for consent results, support requests and permission changes; only onConsentReset has
 * a default, empty body.
 */
package com.dradario.gdpr.android.controller

/**
 * Hears the consent state, replayed when added, and each change.
 */
interface ConsentListener {

    fun onConsentResult(consent: Boolean)

    fun onSupportRequested()

    fun onAdvtPermissionChanged(advtPermission: Boolean)

    fun onAnalyticsPermissionChanged(analyticsPermission: Boolean)

    fun onConsentReset() {}
}
