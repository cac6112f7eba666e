/*
 * Keeps a weak reference to the current host activity and opens every consent screen from it: web
 * pages, privacy settings, the data share confirmation and consent dialogs. trackActivity must
 * have recorded an activity first, or each open does nothing. Every action runs on the main
 * thread, and is posted there when called from another thread. Each action reads the reference
 * only when it runs, so an activity that goes away in between is skipped.
 */
package com.dradario.gdpr.android.controller

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dradario.gdpr.android.ConsentDialogArguments
import com.dradario.gdpr.android.R
import com.dradario.gdpr.android.WebActivity
import com.dradario.gdpr.android.confirmation.ConfirmationActivity
import com.dradario.gdpr.android.confirmation.DataShareConfirmationActivity
import com.dradario.gdpr.android.confirmation.PrivacySettingsActivity
import com.dradario.gdpr.android.confirmation.PrivacySettingsWithContactActivity
import com.dradario.gdpr.android.dialog.ConsentDialog
import com.dradario.gdpr.base.ConsentResult
import java.lang.ref.WeakReference

internal class ConsentDialogsHolder {

    /**
     * Created on first use only, so a Handler exists only once an action is posted from a
     * background thread.
     */
    private val mainHandler: Handler by lazy(MainHandlerFactory)
    /**
     * Held weakly so the controller never keeps an activity alive; every action does nothing once
     * this is null or collected.
     */
    private var activityRef: WeakReference<FragmentActivity>? = null

    // Runs the action right away on the main thread, otherwise posts it there.
    private fun runOnMainThread(action: () -> Unit) {
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            mainHandler.post(RunnableAction(action))
        } else {
            action()
        }
    }

    /**
     * Relaunches the tracked activity's own class with CLEAR_TOP, which finishes activities
     * stacked above it; the extra marks this relaunch.
     */
    fun closeConsentDialogs() = runOnMainThread {
        val activity: FragmentActivity? = activityRef?.get()

        activity?.supportFragmentManager?.fragments
            ?.filterIsInstance<ConsentDialog>()
            ?.forEach { dialog: ConsentDialog ->
                dialog.dismissAllowingStateLoss()
            }

        activity?.let {
            val intent = Intent(it, it.javaClass).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("extra_closed_from_consent", true)
            }

            // Started from the tracked activity itself, with no result requested.
            activity.startActivity(intent)
        }
    }

    fun clearActivity(activity: FragmentActivity) {
        // Clears only when the given activity is the tracked one, so destroying some other
        // activity keeps the current reference.
        if (activity == activityRef?.get()) {
            activityRef = null
        }
    }

    fun openWebPage(title: String, url: String, screenOrientation: ScreenOrientation) {
        runOnMainThread {
            try {
                activityRef?.get()?.apply {
                    // The title and URL go straight into the intent. WebActivity is never tracked,
                    // so the reference stays on this activity.
                    startActivity(WebActivity.createIntent(this, title, url, screenOrientation))
                }
            } catch (e: ActivityNotFoundException) {
                // A failed launch is printed and swallowed, so the caller sees no error.
                e.printStackTrace()
            }
        }
    }

    fun openPrivacySettings(withContact: Boolean, requestCode: Int, screenOrientation: ScreenOrientation) {
        runOnMainThread {
            activityRef?.get()?.apply {
                // withContact picks the settings screen that has the contact button; otherwise the
                // popup variant opens.
                if (withContact) {
                    PrivacySettingsWithContactActivity.start(this, requestCode, screenOrientation)
                } else {
                    PrivacySettingsActivity.start(this, requestCode, screenOrientation)
                }
            }
        }
    }

    fun showConsentDialog(
            params: DialogParams,
            consentResult: ConsentResult
    ) {
        runOnMainThread {
            // The arguments are built even when no activity is tracked; only the show step is
            // skipped.
            val consentDialogArguments = with(params) {
                // The dialog always uses the ConsentDialogTheme style resource, with the light or
                // dark Theme taken from the access mode; the type and age come from the resolved
                // result.
                ConsentDialogArguments(
                        customDialogParams,
                        consentResult.consentType,
                        appName,
                        consentResult.age,
                        R.style.ConsentDialogTheme,
                        accessMode.theme,
                        appLegalInfo
                )
            }
            activityRef?.get()?.apply {
                ConsentDialog.show(this, consentDialogArguments)
            }
        }
    }

    fun openDataShareConfirmation(requestCode: Int, screenOrientation: ScreenOrientation) {
        runOnMainThread {
            activityRef?.get()?.apply {
                DataShareConfirmationActivity.start(this, requestCode, screenOrientation)
            }
        }
    }

    fun trackActivity(activity: FragmentActivity) {
        // Confirmation and web screens are never tracked, so the reference stays on the activity
        // beneath them and later screens open from there.
        if (activity != activityRef?.get()
                && activity !is ConfirmationActivity
                && activity !is WebActivity) {
            activityRef = WeakReference(activity)
        }
    }
}
