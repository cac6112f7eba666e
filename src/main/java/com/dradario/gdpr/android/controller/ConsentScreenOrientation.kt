/*
 * Carries a chosen orientation to consent activities through an intent extra. The default
 * orientation writes nothing, so the receiving activity keeps its own orientation setting.
 */
package com.dradario.gdpr.android.controller

import android.app.Activity
import android.content.Intent

fun Intent.putConsentScreenOrientation(screenOrientation: ScreenOrientation): Intent = apply {
    when (screenOrientation) {
        is ScreenOrientation.DefinedOrientation -> {
            putExtra(EXTRA_CONSENT_SCREEN_ORIENTATION, screenOrientation.activityOrientation)
        }
        ScreenOrientation.DefaultOrientation -> Unit
    }
}

fun Activity.setConsentScreenOrientation() {
    intent.extras?.let {
        if (it.containsKey(EXTRA_CONSENT_SCREEN_ORIENTATION)) {
            // The key was checked just above, so the -1 fallback is not reached.
            requestedOrientation = intent.getIntExtra(EXTRA_CONSENT_SCREEN_ORIENTATION, -1)
        }
    }
}

private const val EXTRA_CONSENT_SCREEN_ORIENTATION = "EXTRA_CONSENT_SCREEN_ORIENTATION"
