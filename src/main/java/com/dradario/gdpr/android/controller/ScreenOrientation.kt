/*
 * Either leaves the activity's orientation alone, or forces a given activity orientation value.
 */
package com.dradario.gdpr.android.controller

sealed class ScreenOrientation {
    object DefaultOrientation : ScreenOrientation()
    data class DefinedOrientation(val activityOrientation: Int) : ScreenOrientation()
}
