/*
 * Composes a support email. sendEmail starts an EmailTask, which collects app and device details
 * off the main thread. It then wraps the result in a mailto SENDTO intent and shows that intent
 * through a system chooser.
 */
package com.dradario.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dradario.support.email.EmailParams
import com.dradario.support.email.EmailTask
import com.dradario.support.email.SupportMailParams
import com.dradario.support.email.UserParams
import java.lang.ref.WeakReference

class SupportMailer {
    companion object {
        fun sendEmail(activity: Activity, emailParams: EmailParams, userParams: UserParams) {
            // The callback holds only a weak reference, so it does not keep the activity alive. If
            // the activity is gone by the time the task finishes, nothing is launched.
            val activityRef = WeakReference(activity)
            // A new EmailTask is built for each call because an AsyncTask can be executed only
            // once.
            EmailTask(activity).send(emailParams, userParams) { params ->
                val emailIntent = EmailIntentFactory(params)
                val chooser = Intent.createChooser(emailIntent, "")
                activityRef.get()?.startActivity(chooser)
            }
        }

        private object EmailIntentFactory : Function1<SupportMailParams, Intent> {
            override fun invoke(params: SupportMailParams): Intent {
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    // SENDTO with a bare "mailto:" URI limits the handlers to email apps, and the
                    // recipient is passed in EXTRA_EMAIL instead.
                    data = Uri.parse("mailto:")
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(params.address))
                    putExtra(Intent.EXTRA_SUBJECT, params.subject)
                    putExtra(Intent.EXTRA_TEXT, params.body)
                }
                return intent
            }
        }
    }
}
