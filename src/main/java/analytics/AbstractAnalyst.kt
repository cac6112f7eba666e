/*
 * Defines the contract of a plain analyst with two event forms, with params or without, each with
 * a noBackup flag. AnalyticsConfig calls only logEvent and setDataCollection on it, and
 * HostApplication calls setLoggingEnabled once at start.
 */
package analytics

/**
 * An analyst that reports every event; the app-state hooks do nothing unless overridden.
 */
abstract class AbstractAnalyst {

    abstract fun reportEvent(name: String, params: Map<String, String>)

    abstract fun reportEventNoParams(name: String)

    abstract fun logEvent(event: String, params: Map<String, String>, noBackup: Boolean)

    abstract fun logSimpleEvent(event: String, noBackup: Boolean)

    abstract fun setLoggingEnabled(enabled: Boolean)

    abstract fun setDataCollection(userTrackingEnabled: Boolean)

    open fun onAppResumed() {}

    open fun onAppStopped() {}
}
