/*
 * Relays advertising and analytics permission changes from the consent library to the Flutter
 * event stream as single-key maps, such as advtPermissionChanged mapped to true; the other two
 * callbacks do nothing.
 */
package app.consent

import android.os.Handler
import android.os.Looper
import app.common.BaseStreamHandler
import com.dradario.gdpr.android.controller.ConsentListener

class ConsentEventStream : BaseStreamHandler(), ConsentListener {

    /**
     * Main-looper handler, so each sink call runs on the UI thread whatever thread the callback
     * came on.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onConsentResult(consent: Boolean) { }

    override fun onSupportRequested() { }

    override fun onAdvtPermissionChanged(advtPermission: Boolean) {
        handler.post {
            eventSink?.success(mapOf(
                "advtPermissionChanged" to advtPermission
            ))
        }
    }
    override fun onAnalyticsPermissionChanged(analyticsPermission: Boolean) {
        handler.post {
            eventSink?.success(mapOf(
                "analyticsPermissionChanged" to analyticsPermission
            ))
        }
    }
}
