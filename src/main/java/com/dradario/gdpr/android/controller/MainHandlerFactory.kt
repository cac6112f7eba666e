/*
 * Supplies a new Handler bound to the main looper on each invoke, so work posted to it runs on the
 * main thread.
 */
package com.dradario.gdpr.android.controller

import android.os.Handler
import android.os.Looper

internal object MainHandlerFactory : () -> Handler {

    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
