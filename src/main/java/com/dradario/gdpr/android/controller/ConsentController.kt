/*
 * Holds process-wide consent state and drives the consent flow. init stores the application and
 * creates the settings store. startConsentCheck resolves the consent type on a background thread
 * and caches the result, and showDialogWithParams shows the consent dialog once that result
 * exists. Choices made in the dialog are either applied at once or held in pendingAction until
 * showPendingDialog runs them. applyConsent writes both flags to storage, notifies consent
 * listeners and marks the flow completed. init must come before any storage access, and the
 * startConsentCheck thread must have run before any call that logs events.
 */
package com.dradario.gdpr.android.controller

import android.app.Application
import com.dradario.gdpr.android.ConsentConfig
import com.dradario.gdpr.android.R
import com.dradario.gdpr.android.controller.events.ConsentAcceptedEvent
import com.dradario.gdpr.android.controller.events.EventLogger
import com.dradario.gdpr.android.controller.events.PrivacySettingsEvent
import com.dradario.gdpr.android.controller.events.SettingsSavedEvent
import com.dradario.gdpr.android.storage.GdprSettingsStore
import com.dradario.gdpr.base.analytics.Analytics
import com.dradario.gdpr.base.AppLegalInfo
import com.dradario.gdpr.base.ConsentEnvironment
import com.dradario.gdpr.base.ConsentResolver
import com.dradario.gdpr.base.ConsentResult
import com.dradario.gdpr.base.ConsentType
import com.dradario.gdpr.base.IdProvider
import com.dradario.gdpr.base.PrivacyParams
import java.util.Collections
import kotlin.concurrent.thread

@Suppress("unused")
object ConsentController {

    /**
     * Created on first use; every dialog open, close and activity tracking call in this object
     * goes through this one holder.
     */
    private val dialogsHolder: ConsentDialogsHolder by lazy { ConsentDialogsHolder() }

    private var analyticsWrapper: EventLogger? = null
    private var consentStorage: GdprSettingsStore? = null
    private var application: Application? = null

    /**
     * Empty lists until showDialogWithParams copies in the caller's privacy params.
     */
    private var privacyParams: PrivacyParams = PrivacyParams(emptyList(), emptyList())

    /**
     * Null until processInitialConsent finishes. It is volatile so that a result written on the
     * background thread is seen by callers on other threads.
     */
    @Volatile
    private var lastConsentResult: ConsentResult? = null

    /**
     * These are synchronized wrappers because they are touched both from the caller's thread and
     * from the thread started in startConsentCheck, where applyConsent can notify consent
     * listeners.
     */
    private val consentListeners: MutableSet<ConsentListener> = Collections.synchronizedSet(mutableSetOf())
    private val initListeners: MutableSet<InitResultListener> = Collections.synchronizedSet(mutableSetOf())

    /**
     * Holds the choice made in showConsentDialog until runPendingAction invokes it once and resets
     * it to a no-op.
     */
    private var pendingAction: () -> Unit = {}
    /**
     * Overwritten by each showDialogWithParams call; showConsentDialog passes the latest value on
     * to the data share confirmation.
     */
    private var requestCode = ConsentConfig.defaultRequestCode
    private var idProvider: IdProvider = DefaultIdProvider()
    private var orientation: ScreenOrientation = ScreenOrientation.DefaultOrientation

    private fun requireAnalyticsWrapper(): EventLogger {
        return analyticsWrapper
                ?: throw IllegalStateException("Call ConsentController.startConsentCheck() first")
    }

    private fun requireStorage(): GdprSettingsStore {
        return consentStorage
                ?: throw IllegalStateException("Call ConsentController.init() first")
    }

    /**
     * With withInitialState true, the listener immediately receives the three stored values, so
     * init must have run. Adding a duplicate keeps a single entry in the set but still replays the
     * state.
     */
    fun addConsentListener(listener: ConsentListener, withInitialState: Boolean = true) {
        consentListeners.add(listener)

        if (withInitialState) {
            listener.onAdvtPermissionChanged(requireStorage().advertisingCollectDataEnabled)
            listener.onAnalyticsPermissionChanged(requireStorage().analyticsCollectDataEnabled)
            listener.onConsentResult(requireStorage().consentFlowCompleted)
        }
    }

    fun addInitListener(listener: InitResultListener) {
        // Added and read under the set's lock, so a result resolved meanwhile reaches it only once.
        val resolved = synchronized(initListeners) {
            initListeners.add(listener)
            lastConsentResult
        }
        resolved?.let { listener.onInitResult(it) }
    }

    fun removeConsentListener(listener: ConsentListener) {
        consentListeners.remove(listener)
    }

    /**
     * The pending action saves the choices, notifies listeners and logs a SettingsSavedEvent. For
     * example, adsEnabled true with analyticsEnabled false opens the confirmation and leaves
     * storage unchanged until showPendingDialog runs the action.
     */
    fun showConsentDialog(
            dialogType: ConsentType,
            popup: Boolean,
            adsEnabled: Boolean,
            analyticsEnabled: Boolean
    ) {
        pendingAction = {
            applyConsent(adsEnabled, analyticsEnabled)
            val event = SettingsSavedEvent(
                    dialogType,
                    popup,
                    adsEnabled,
                    analyticsEnabled
            )
            requireAnalyticsWrapper().logEvent(event)
        }

        // Applied right away when everything is allowed, otherwise after the data share confirmation
        if (adsEnabled && analyticsEnabled) {
            runPendingAction()
            dialogsHolder.closeConsentDialogs()
        } else {
            dialogsHolder.openDataShareConfirmation(
                    requestCode,
                    orientation
            )
        }
    }

    /**
     * The request code and privacy params are stored even when the flow is already completed, in
     * which case no dialog is shown. Without a cached result, a one-shot init listener defers the
     * dialog until processInitialConsent delivers the result, and then removes itself.
     */
    fun showDialogWithParams(params: DialogParams, requestCode: Int) {
        this.requestCode = requestCode
        privacyParams = params.privacyParams
        if (requireStorage().consentFlowCompleted) return
        lastConsentResult?.let {
            getDialogs().showConsentDialog(params, it)
        } ?: run {
            addInitListener(object : InitResultListener {
                override fun onInitResult(consentResult: ConsentResult) {
                    initListeners.remove(this)
                    getDialogs().showConsentDialog(params, consentResult)
                }
            }
            )
        }
    }

    /**
     * Only the application is checked here. The event logger, the id provider and the consent
     * resolution are all set up on a new thread, so any event logged before that thread assigns
     * analyticsWrapper throws IllegalStateException.
     */
    fun startConsentCheck(
            consentAnalytics: Analytics,
            consentEnvironment: ConsentEnvironment,
            idProvider: IdProvider
    ) {
        if (application == null) throw IllegalStateException("Call ConsentController.init() first")
        thread {
            analyticsWrapper = EventLogger(consentAnalytics)
            this.idProvider = idProvider
            processInitialConsent(consentEnvironment)
        }
    }

    /**
     * The accepted event is built and logged on a separate thread, while consent is applied and
     * the dialogs are closed on the caller's thread.
     */
    fun acceptAll() {
        thread {
            val acceptedEvent = ConsentAcceptedEvent(getConsentType(), idProvider.getId())
            requireAnalyticsWrapper().logEvent(acceptedEvent)
        }
        applyConsent(advertisingEnabled = true, analyticsEnabled = true)
        dialogsHolder.closeConsentDialogs()
    }

    /**
     * Applies the choice held by showConsentDialog, if there is one. With nothing pending, the
     * no-op runs and the dialogs still close.
     */
    fun showPendingDialog() {
        runPendingAction()
        dialogsHolder.closeConsentDialogs()
    }

    /**
     * Reports only the analytics flag; the advertising flag is not consulted.
     */
    fun hasConsent(): Boolean {
        return requireStorage().analyticsCollectDataEnabled
    }

    fun getConsentType(): ConsentType = requireStorage().consentType

    fun getPrivacyParams(): PrivacyParams {
        return privacyParams
    }

    internal fun getDialogs(): ConsentDialogsHolder {
        return dialogsHolder
    }

    /**
     * Must run before every method that reads storage or the application. The registered lifecycle
     * callbacks keep the dialog holder tracking FragmentActivity instances.
     */
    fun init(app: Application, orientation: ScreenOrientation) {
        this.application = app
        this.orientation = orientation
        app.registerActivityLifecycleCallbacks(FragmentActivityCallbacks())
        consentStorage = GdprSettingsStore(app)
    }

    fun notifyListenersReset() {
        consentListeners.forEach { it.onConsentReset() }
    }

    fun notifySupportRequested() {
        consentListeners.forEach { it.onSupportRequested() }
    }

    fun showSettings(requestCode: Int) {
        requireAnalyticsWrapper().logEvent(PrivacySettingsEvent(EventLogger.Source.SETTINGS))
        dialogsHolder.openPrivacySettings(true, requestCode, orientation)
    }

    fun showPopup() {
        requireAnalyticsWrapper().logEvent(PrivacySettingsEvent(EventLogger.Source.POPUP))
        // The popup reuses the request code from the last showDialogWithParams call.
        dialogsHolder.openPrivacySettings(false, requestCode, orientation)
    }

    /**
     * An empty title is passed unchanged to the web page dialog.
     */
    fun showLegalPage(url: String, title: String = "") {
        if (application == null) throw IllegalStateException("Call ConsentController.init() first")
        dialogsHolder.openWebPage(title, url, orientation)
    }

    fun showPrivacyPolicy(appLegalInfo: AppLegalInfo) {
        val appContext = application
                ?: throw IllegalStateException("Call ConsentController.init() first")
        val title = appContext.getString(R.string.gdpr_privacy_policy)
        showLegalPage(appLegalInfo.privacyPolicyUrl, title)
    }

    fun showTermsOfUse(appLegalInfo: AppLegalInfo) {
        val appContext = application
                ?: throw IllegalStateException("Call ConsentController.init() first")
        val title = appContext.getString(R.string.gdpr_terms_of_use)
        showLegalPage(appLegalInfo.termsOfUseUrl, title)
    }

    /**
     * Listeners are notified from a copy, so one can remove itself during its callback.
     * consentFlowCompleted is set last, so a listener that reads it during notification still sees
     * the old value.
     */
    private fun applyConsent(advertisingEnabled: Boolean, analyticsEnabled: Boolean) {
        val storage = requireStorage()
        storage.advertisingCollectDataEnabled = advertisingEnabled
        storage.analyticsCollectDataEnabled = analyticsEnabled
        consentListeners.toList().forEach {
            it.onAdvtPermissionChanged(advertisingEnabled)
            it.onAnalyticsPermissionChanged(analyticsEnabled)
            it.onConsentResult(true)
        }
        storage.consentFlowCompleted = true
    }

    /**
     * A completed flow reuses the stored consent type without resolving again. Otherwise the
     * resolver's type is stored, and a NONE type grants both permissions at once. That also
     * completes the flow, so later showDialogWithParams calls return early.
     */
    private fun processInitialConsent(consentEnvironment: ConsentEnvironment) {
        val consentResolver = ConsentResolver()
        val consentResult = if (requireStorage().consentFlowCompleted) {
            ConsentResult(requireStorage().consentType)
        } else {
            val result = consentResolver.resolve(consentEnvironment)
            requireStorage().consentType = result.consentType
            if (result.consentType == ConsentType.NONE) {
                applyConsent(advertisingEnabled = true, analyticsEnabled = true)
            }
            result
        }
        // Cached before notifying, so listeners added from now on get it replayed, and those added
        // before hear it from the loop.
        val listeners = synchronized(initListeners) {
            lastConsentResult = consentResult
            initListeners.toList()
        }
        listeners.forEach { it.onInitResult(consentResult) }
    }

    /**
     * Resetting after the call makes a second showPendingDialog a no-op instead of saving the same
     * choices twice.
     */
    private fun runPendingAction() {
        pendingAction.invoke()
        pendingAction = {}
    }
}
