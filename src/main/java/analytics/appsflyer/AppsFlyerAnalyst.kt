/*
 * Forwards an allow-listed subset of events to the AppsFlyer SDK singleton. Construction
 * initializes the SDK with the conversion listener and sets anonymization from the tracking flag
 * before starting it. It then attaches the build number. Every logging path ends in sendEvent,
 * which logs through the weakly held application, so nothing is sent once that application has
 * been collected.
 */
package analytics.appsflyer

import analytics.AbstractEventAnalyst
import analytics.EventFilter
import analytics.events.names.AnalyticsEventNames
import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.Log
import com.appsflyer.AppsFlyerLib
import java.lang.ref.WeakReference

class AppsFlyerAnalyst(
    application: Application,
    id: String,
    conversionListener: ConversionListener,
    private val additionalFilter: EventFilter,
    userTrackingEnabled: Boolean
) : AbstractEventAnalyst(userTrackingEnabled), EventFilter {

    private var loggingEnabled = false

    private val appsFlyer = AppsFlyerLib.getInstance()
    private val applicationRef = WeakReference(application)

    /**
     * Names accepted in addition to those that AnalyticsEventNames reports as tracked or
     * additional tracked events.
     */
    private val trackedEvents = arrayOf(
        "day_1_session",
        "subs_purchase_completed",
        "inapp_purchase_completed"
    )

    init {
        appsFlyer.init(id, conversionListener, application)
        appsFlyer.anonymizeUser(!userTrackingEnabled)
        appsFlyer.start(application, id)
        addBuildNumber(application)
    }

    constructor(application: Application, appsFlyerAnalystParams: AppsFlyerAnalystParams, userTrackingEnabled: Boolean) :
            this(application, appsFlyerAnalystParams.id, appsFlyerAnalystParams.conversionListener, appsFlyerAnalystParams.additionalEventFilter, userTrackingEnabled)

    private fun addBuildNumber(application: Application) {
        val packageManager = application.packageManager
        val packageName = application.packageName
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // versionCode is used below Android P and longVersionCode from P on; typing the result as
        // Number holds either the Int or the Long.
        val versionCode: Number = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            packageInfo.versionCode
        } else {
            packageInfo.longVersionCode
        }
        // Debuggable builds do not report the build number
        if (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0) {
            appsFlyer.setAdditionalData(mapOf(
                "bi_build_number" to versionCode
            ))
        }
    }

    override fun logEvent(name: String, params: Map<String, String>) {
        sendEvent(name, params, noBackup = false)
    }

    override fun logSimpleEvent(name: String) {
        logEventNoParams(event = name, noBackup = false)
    }

    /**
     * Ignores params, so an event qualifies by name alone; for example, "day_1_session" is
     * accepted from the local array.
     */
    override fun isEventAllowed(eventName: String, params: Map<String, String>): Boolean {
        return eventName in trackedEvents || AnalyticsEventNames.isTrackedEvent(eventName) || AnalyticsEventNames.isAdditionalTrackedEvent(eventName)
    }

    override fun sendEvent(event: String, params: Map<String, String>, noBackup: Boolean) {
        // Drops the event only when both the name check and additionalFilter reject it; with the
        // default RejectAllEventFilter, only names passing isEventAllowed go out.
        if (!isEventAllowed(event, params) && !additionalFilter.isEventAllowed(event, params)) return
        applicationRef.get()?.let {
            appsFlyer.logEvent(it, event, params)
        }
        // This debug line is written even when the weak reference was cleared and no event was
        // sent.
        if (loggingEnabled) Log.d("AppsFlyerAnalyst", "log event: with name $event, and params $params")
    }

    /**
     * Only toggles this class's own Log.d output; the SDK's logging is left unchanged.
     */
    override fun setLoggingEnabled(enabled: Boolean) {
        loggingEnabled = enabled
    }

    override fun configure(userTrackingEnabled: Boolean) {
        appsFlyer.anonymizeUser(!userTrackingEnabled)
    }


    fun logEventNoParams(event: String, noBackup: Boolean) {
        logEvent(event, HashMap())
    }
}
