/*
 * Lets listeners register and unregister to receive activity results, each with a request code, a
 * result code and optional data.
 */
package promo.sdk.core.result

import android.content.Intent

interface PromoActivityResultListenerRegistry {

    fun addResultListener(listener: PromoActivityResultListener)

    fun removeResultListener(listener: PromoActivityResultListener)

    interface PromoActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }
}
