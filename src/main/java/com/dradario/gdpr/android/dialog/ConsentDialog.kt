/*
 * Chooses and shows a consent dialog fragment. show picks a custom class, a GDPR dialog or a CCPA
 * dialog from the arguments, puts the arguments in the fragment's bundle, and waits for the
 * activity's next resume before showing it. Subclasses read those arguments back lazily through
 * consentArguments and style their views with themeWrapper. Creating any of them records in
 * GdprSettingsStore that a dialog was shown.
 */
package com.dradario.gdpr.android.dialog

import android.os.Bundle
import android.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dradario.gdpr.android.ConsentDialogArguments
import com.dradario.gdpr.android.storage.GdprSettingsStore
import com.dradario.gdpr.base.ConsentType
import com.dradario.gdpr.base.Theme

/**
 * ConsentController abstract dialog.
 */
internal abstract class ConsentDialog : DialogFragment() {

    /**
     * Decoded on first access from the bundle set in show; requireArguments throws if the fragment
     * has no bundle.
     */
    protected val consentArguments by lazy { ConsentDialogArguments.fromBundle(requireArguments()) }

    /**
     * Lazy because requireContext only works once the fragment is attached; wraps that context
     * with the theme resource from the arguments.
     */
    protected val themeWrapper: ContextThemeWrapper by lazy {
        ContextThemeWrapper(requireContext(), consentArguments.themeResId)
    }

    private val settingsStore by lazy { GdprSettingsStore(requireContext()) }

    abstract val dialogTag: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Written in onCreate, so the flag is set each time the fragment is created, including
        // re-creation after a configuration change.
        settingsStore.gdprDialogShown = true
    }

    companion object {

        fun show(fragmentActivity: FragmentActivity, arguments: ConsentDialogArguments) {
            // When no custom class is given and the consent type is neither GDPR nor CCPA, the
            // method returns without showing anything or adding an observer.
            val dialog: ConsentDialog = when {
                // A custom class wins over the consent type; it needs a no-argument constructor
                // and must extend ConsentDialog, or the call or the cast throws.
                arguments.customDialogConfig != null -> arguments.customDialogConfig.customDialogClass.newInstance() as ConsentDialog
                arguments.consentType == ConsentType.GDPR -> GdprConsentDialog()
                arguments.consentType == ConsentType.CCPA -> CcpaConsentDialog()
                else -> return
            }

            arguments.toBundle().let { dialog.arguments = it }
            // Only the LIGHT theme lets the user dismiss the dialog with back or an outside tap.
            dialog.isCancelable = arguments.theme == Theme.LIGHT

            // Shows the dialog once the activity is resumed
            fragmentActivity.lifecycle.addObserver(object : LifecycleObserver {
                // If the activity is already resumed, the lifecycle delivers ON_RESUME right after
                // addObserver, so the dialog shows at once.
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume() {
                    // Removed before showing so that later resumes don't show the same dialog
                    // again.
                    fragmentActivity.lifecycle.removeObserver(this)
                    dialog.show(fragmentActivity.supportFragmentManager, dialog.dialogTag)
                }
            })
        }
    }
}
