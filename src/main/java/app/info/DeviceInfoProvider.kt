/*
 * Reports device facts by reading platform build constants and the context's current configuration
 * on each access rather than caching them. A non-null device type override replaces the
 * screen-width check. Language and country both come from the same locale lookup.
 */
package app.info

import android.content.Context
import android.os.Build
import app.promo.model.DeviceType
import app.util.isChineseSimplified
import app.util.locale
import com.dradario.id.android.DradarioIdManager

/**
 * [DeviceInfo] that maps values to the current device info.
 */
class DeviceInfoProvider(
        private val context: Context,
        private val deviceTypeOverride: DeviceType?
) : DeviceInfo {

    override val deviceType
        get() = deviceTypeOverride ?: resolveDeviceType()

    override val model: String
        get() = Build.MODEL

    override val osVersion: String
        get() = Build.VERSION.RELEASE

    override val language
        get() = resolveLanguage()

    override val country2: String
        get() = deviceLocale.country

    val deviceLocale
        get() = resolveLocale()

    /**
     * A smallest width of 600dp or more counts as a tablet, so 599 gives PHONE and 600 gives
     * TABLET.
     */
    private fun resolveDeviceType() =
            if (context.resources.configuration.smallestScreenWidthDp >= 600) DeviceType.TABLET else DeviceType.PHONE

    private fun resolveLanguage() =
            deviceLocale.let { locale ->
                val originalLanguage = locale.language
                // Simplified Chinese gets a suffix, so zh becomes zh_hans, while other locales
                // keep the bare language code.
                if (locale.isChineseSimplified) "${originalLanguage}_hans" else originalLanguage
            }

    private fun resolveLocale() = context.locale

    override fun getDeviceUid() = DradarioIdManager.getId()
}
