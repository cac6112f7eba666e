/*
 * Reports events to AppMetrica through the static YandexMetrica API and ties its sessions to the
 * activity lifecycle. Construction registers lifecycle callbacks and then activates the SDK with a
 * config built from the id. Activity start resumes the session, and activity resume calls
 * onAppResumed. Activity stop first calls onAppStopped and then pauses the session. logEvent,
 * logSimpleEvent and reportEventNoParams all end in reportEvent, which forwards the name and map
 * unchanged.
 */
package analytics.yandex

import analytics.AbstractAnalyst
import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import java.lang.ref.WeakReference

class YandexMetricaAnalyst(
    application: Application,
    id: String
) : AbstractAnalyst() {

    /**
     * Kept unbuilt so setLoggingEnabled can rebuild the base config later; this builder itself is
     * never modified.
     */
    private val configBuilder: YandexMetricaConfig.Builder = YandexMetricaConfig
        .newConfigBuilder(id)

    /**
     * Held weakly; setLoggingEnabled and setDataCollection do nothing once the application has
     * been collected.
     */
    private val applicationRef = WeakReference(application)

    init {
        registerLifecycleCallbacks(application)
        YandexMetrica.activate(application, configBuilder.build())
    }

    constructor(application: Application, appMetricaAnalystParams: AppMetricaAnalystParams) :
            this(application, appMetricaAnalystParams.id)

    private fun registerLifecycleCallbacks(application: Application) {
        // The anonymous callbacks capture this analyst, so the application keeps it reachable
        // while they stay registered.
        application.registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivityResumed(activity: Activity) {
                    this@YandexMetricaAnalyst.onAppResumed()
                }

                override fun onActivityStarted(activity: Activity) {
                    YandexMetrica.resumeSession(activity)
                }

                override fun onActivityDestroyed(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
                }

                override fun onActivityStopped(activity: Activity) {
                    this@YandexMetricaAnalyst.onAppStopped()
                    YandexMetrica.pauseSession(activity)
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }
            })
    }

    override fun reportEvent(name: String, params: Map<String, String>) {
        YandexMetrica.reportEvent(name, params)
    }

    override fun logEvent(event: String, params: Map<String, String>, noBackup: Boolean) {
        reportEvent(event, params)
    }

    override fun setLoggingEnabled(enabled: Boolean) {
        // Enabling copies the base config and adds logs; disabling reactivates with the base
        // config, on which withLogs is never called.
        val configBuilder = if (enabled) YandexMetricaConfig.createBuilderFromConfig(configBuilder.build()).withLogs() else configBuilder
        applicationRef.get()?.let { application -> YandexMetrica.activate(application, configBuilder.build()) }
    }

    override fun setDataCollection(userTrackingEnabled: Boolean) {
        // Turns the SDK's statistics sending on or off for the application.
        applicationRef.get()?.let { application -> YandexMetrica.setStatisticsSending(application, userTrackingEnabled) }
    }


    override fun reportEventNoParams(name: String) {
        reportEvent(name, emptyMap())
    }

    override fun logSimpleEvent(event: String, noBackup: Boolean) {
        reportEventNoParams(event)
    }
}
