/*
 * Base for promo screens that on creation makes the window full screen, hides system UI and locks
 * the orientation to the sensor variant chosen by the orientation extra.
 */
package com.dradario.custompromos.promos.activities

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import app.util.hideSystemUi
import app.util.setFullScreen

internal abstract class BasePromoActivity : PromoActivity() {

    private fun propagateOrientation() {
        // Only an explicit portrait value picks portrait; a missing extra (-1), landscape or any
        // other value gives sensor landscape.
        val orientation = if (intent.getIntExtra(ORIENTATION_EXTRA, -1) == Configuration.ORIENTATION_PORTRAIT) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        requestedOrientation = orientation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen()
        hideSystemUi()
        propagateOrientation()
    }

    companion object {
        const val REQUEST_CODE_PROMO_BANNER = 90
        const val REQUEST_CODE_PROMO_HTML = 91
        const val ORIENTATION_EXTRA = "orientation"
    }
}
