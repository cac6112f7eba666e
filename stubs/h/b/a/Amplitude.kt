/*
 * Stand-in for the Amplitude analytics SDK under the obfuscated names the app calls, which no
 * registry serves. It keeps what it is sent (key, settings, events) so that a run can show it.
 */
package h.b.a

import android.app.Application
import org.json.JSONObject

object Amplitude {
    private val instance = AmplitudeClient()

    @JvmStatic
    fun getInstance(): AmplitudeClient = instance
}

class AmplitudeClient {
    var apiKey: String? = null
        private set
    var foregroundTracking = false
        private set
    var sessionEventsTracked = false
        private set
    var logging = false
        private set
    var trackingOptions: k_2? = null
        private set
    val events = mutableListOf<Pair<String, JSONObject>>()

    /** Sets the client up with the API key. */
    fun y(application: Application, apiKey: String) {
        this.apiKey = apiKey
    }

    /** Follows the application's foreground and background. */
    fun r(application: Application) {
        foregroundTracking = true
    }

    /** Tracks session start and end events. */
    fun e0(enabled: Boolean) {
        sessionEventsTracked = enabled
    }

    /** Logs an event with its properties. */
    fun E(event: String, properties: JSONObject) {
        synchronized(events) { events += event to properties }
    }

    fun s(enabled: Boolean) {
        logging = enabled
    }

    /** Applies the tracking options. */
    fun b0(options: k_2) {
        trackingOptions = options
    }
}

/** Tracking options: each call turns one kind of device data off. */
class k_2 {
    val disabled = mutableSetOf<String>()

    fun a() { disabled += "adid" }
    fun b() { disabled += "ip_address" }
    fun c() { disabled += "city" }
}
