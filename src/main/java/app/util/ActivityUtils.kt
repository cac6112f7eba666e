/*
 * Provides Activity and Intent helpers: full-screen and immersive window setup that does nothing
 * on a null, finishing or destroyed activity, and mapping a promo orientation to a screen
 * orientation constant. It also opens a URI with a view intent and checks that an intent carries
 * every named extra. The window helpers build their flags step by step, adding only those the
 * running API level supports.
 */
package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import app.promo.model.PromoOrientation

fun Activity?.hideSystemUi() {
    if (isActivityUnusable) return
    // Hide-navigation is always set, fullscreen is added from API 16, and immersive sticky from
    // API 19, so on API 19 and above all three flags are combined.
    var uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        uiOptions = uiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        uiOptions = uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
    this?.window?.decorView?.systemUiVisibility = uiOptions
}

fun Activity?.setFullScreen() {
    if (isActivityUnusable) return
    // The platform requires a window feature request before content is added, so call this before
    // setContentView.
    this?.requestWindowFeature(Window.FEATURE_NO_TITLE)
    this?.window?.apply {
        setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
    }
}

/**
 * Returns true for a null activity, which makes the helpers above return early before any of their
 * null-safe calls run.
 */
val Activity?.isActivityUnusable
    get() = this == null || isFinishing || isDestroyedCompatible

/**
 * Returns whether this activity is destroyed; always false before API 17.
 */
private val Activity.isDestroyedCompatible: Boolean
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) isDestroyed else false

/**
 * PORTRAIT and LANDSCAPE follow the sensor; any other value keeps the current configuration
 * orientation.
 */
fun Context.mapOrientation(promoOrientation: PromoOrientation) =
        when (promoOrientation) {
            PromoOrientation.PORTRAIT -> SCREEN_ORIENTATION_SENSOR_PORTRAIT
            PromoOrientation.LANDSCAPE -> SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else -> if (resources.configuration.orientation == ORIENTATION_LANDSCAPE) SCREEN_ORIENTATION_LANDSCAPE else SCREEN_ORIENTATION_PORTRAIT
        }

fun Activity.openViewUri(uri: String) {
    val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(uri) }
    // If no app can handle the URI, the exception is printed and the call returns without opening
    // anything.
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}

/**
 * Checks all the given [paramKeys] on a given [Intent], invokes the [onParamNotFound] for each
 * missing one and returns whether all existed or not
 */
inline fun Intent?.hasAllExtras(vararg paramKeys: String, onParamNotFound: (String) -> Unit): Boolean {
    // Keeps looping after the first miss so onParamNotFound hears about every missing key. A null
    // intent reports all keys as missing, and an empty key list returns true.
    var valid = true
    for (key in paramKeys) {
        val hasExtra = this?.hasExtra(key).toBooleanOrFalse()
        if (!hasExtra) onParamNotFound(key)
        valid = valid && hasExtra
    }
    return valid
}
