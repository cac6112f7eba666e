/*
 * AsyncTask that builds the support email's SupportMailParams. send stores the callback and user
 * flags, then calls execute. doInBackground reads the subject, device data, app versions, locale
 * and advertising id on a worker thread. onPostExecute then hands the result to the callback on
 * the main thread. Each instance may be sent only once.
 */
package com.dradario.support.email

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import com.dradario.support.AppUtils
import java.lang.ref.WeakReference
import java.util.Locale

class EmailTask(context: Context) : AsyncTask<EmailParams, Void, SupportMailParams>() {

    /**
     * If the context has been collected, AppUtils falls back to an empty label, an empty version
     * name, version code 0 and an empty advertising id.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)
    /**
     * This default is replaced by send before execute, so it runs only if the task is executed
     * some other way.
     */
    private var onReady: (SupportMailParams) -> Unit = NoOpCallback::ignore
    private var userParams: UserParams = UserParams(isPremium = false)

    fun send(emailParams: EmailParams, userParams: UserParams, onReady: (SupportMailParams) -> Unit) {
        this.onReady = onReady
        // Both fields are set before execute so the background work sees them.
        this.userParams = userParams
        execute(emailParams)
    }

    override fun doInBackground(vararg params: EmailParams): SupportMailParams {
        val context = contextRef.get()
        // Only the first EmailParams is used.
        val emailParams = params[0]
        // A null subject becomes the app label, or "" without a context.
        val subject = emailParams.subject ?: AppUtils.getAppLabel(context)
        return SupportMailParams(
            address = emailParams.address,
            subject = subject,
            deviceVendor = Build.MANUFACTURER,
            deviceModel = Build.MODEL,
            osVersion = Build.VERSION.RELEASE,
            versionCode = AppUtils.getVersionCode(context),
            versionName = AppUtils.getVersionName(context),
            proUser = userParams.isPremium,
            locale = Locale.getDefault(),
            advertisingId = AppUtils.getAdvertisingId(context),
            customParams = userParams.customParams
        )
    }

    override fun onPostExecute(params: SupportMailParams) {
        onReady(params)
    }

    private object NoOpCallback {
        fun ignore(it: SupportMailParams) {
            // no-op
        }
    }
}
