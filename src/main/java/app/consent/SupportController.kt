/*
 * A listener that answers a support request from the consent screens by opening the support screen
 * with a contact address, the app name and the premium flag.
 */
package app.consent

import android.app.Activity
import com.dradario.gdpr.base.AppLegalInfo
import com.dradario.support.SupportScreen
import com.dradario.support.model.ContactInfo
import com.dradario.support.model.SupportOptions

class SupportController(
    private val activity: Activity,
    private val appLegalInfo: AppLegalInfo,
    private val appName: String,
    private val hasPremium: Boolean
) : DefaultConsentListener() {

    private val supportEmail: String
        get() {
            // Covers both AppLegalInfo values, so any new value breaks compilation here until it
            // gets its own address.
            return when (appLegalInfo) {
                AppLegalInfo.Primary -> "support@first-studio.example"
                AppLegalInfo.Secondary -> "support@second-studio.example"
            }
        }

    override fun onSupportRequested() {
        SupportScreen.open(
            activity,
            ContactInfo(
                supportEmail,
                appName
            ),
            SupportOptions(hasPremium)
        )
    }
}
