package com.dradario.gdpr.android

import android.content.pm.ActivityInfo

object ConsentConfig {
    /** Used until a dialog is shown with its own value. */
    const val defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}
