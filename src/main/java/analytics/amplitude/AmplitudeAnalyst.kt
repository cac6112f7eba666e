/*
 * Sends analytics events to the shared Amplitude client, passing each one through two filters
 * first. Construction applies tracking options before it initializes the client. It then turns on
 * foreground tracking, and session events only when the default filter is enabled. logSimpleEvent,
 * logEventNoParams and logEvent all end in sendEvent, which drops disallowed events and converts
 * the string parameters to a JSONObject.
 */
package analytics.amplitude

import analytics.AbstractEventAnalyst
import analytics.DefaultEventFilter
import analytics.EventFilter
import android.app.Application
import android.util.Log
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.TrackingOptions
import org.json.JSONException
import org.json.JSONObject

class AmplitudeAnalyst(
    application: Application,
    apiKey: String,
    defaultFilterEnabled: Boolean,
    private val eventFilter: EventFilter,
    userTrackingEnabled: Boolean
) : AbstractEventAnalyst(userTrackingEnabled), EventFilter {

    /**
     * Resolved through Amplitude.getInstance() on every access rather than stored, so every call
     * here reaches that same instance.
     */
    private val amplitude: AmplitudeClient
        get() = Amplitude.getInstance()

    private val defaultFilter = DefaultEventFilter(defaultFilterEnabled)

    init {
        configure(userTrackingEnabled)
        amplitude.initialize(application, apiKey)
        amplitude.enableForegroundTracking(application)
        amplitude.trackSessionEvents(defaultFilterEnabled)
    }

    private var loggingEnabled = false

    override fun logEvent(name: String, params: Map<String, String>) {
        sendEvent(name, params, false)
    }

    override fun logSimpleEvent(name: String) {
        logEventNoParams(event = name, noBackup = false)
    }

    /**
     * An event passes only when both the supplied filter and the default filter accept it.
     */
    override fun isEventAllowed(eventName: String, params: Map<String, String>): Boolean {
        return eventFilter.isEventAllowed(eventName, params) &&
                defaultFilter.isEventAllowed(eventName, params)
    }

    override fun sendEvent(event: String, params: Map<String, String>, noBackup: Boolean) {
        if (!isEventAllowed(event, params)) return
        val amplitudeParams = JSONObject()
        // If a put fails, the event is still logged with whatever entries were added before the
        // failure.
        try {
            params.forEach { (key, value) -> amplitudeParams.put(key, value) }
        } catch (e: JSONException) {
            if (loggingEnabled) Log.e("AmplitudeAnalyst", "Error with converting event params to JSON", e)
        }

        amplitude.logEvent(event, amplitudeParams)
    }

    override fun setLoggingEnabled(enabled: Boolean) {
        loggingEnabled = enabled
        amplitude.enableLogging(enabled)
    }

    override fun configure(userTrackingEnabled: Boolean) {
        val options = TrackingOptions()
        // With tracking off, city, IP address and coordinates are disabled; otherwise a
        // TrackingOptions with nothing disabled is applied.
        if (!userTrackingEnabled) {
            options.disableCity()
            options.disableIpAddress()
            options.disableLatLng()
        }
        amplitude.setTrackingOptions(options)
    }

    fun logEventNoParams(event: String, noBackup: Boolean) {
        logEvent(event, emptyMap())
    }
}
