/*
 * Settings the plugin reads from whichever of the current Activity or the Application implements
 * this.
 */
package app.consent

interface ConsentHost {
    val appInfo: app.info.AppInfo
    val consentConfig: com.dradario.gdpr.base.ConsentConfig
    val policy: com.dradario.gdpr.base.Policy
    val legalInfo: com.dradario.gdpr.base.AppLegalInfo
    val requestCode: Int
    val appName: String
}
