package app.util

import android.content.Context
import java.util.Locale

/**
 * Supports API 23 & 24+ methods of getting locale.
 */
@Suppress("DEPRECATION")
val Context.locale: Locale
    get() =
        if (isAndroidNougatOrLater) resources.configuration.locales[0]
        else resources.configuration.locale

/**
 * Before API 24, any zh locale whose country is not TW counts as Simplified, e.g. zh_HK.
 */
val Locale.isChineseSimplified
    get() = matchesChineseScript("Hans") { country -> country != Locale.TRADITIONAL_CHINESE.country }

val Locale.isChineseTradition
    get() = matchesChineseScript("Hant") { country -> country == Locale.TRADITIONAL_CHINESE.country }

fun Locale.isChinese() = language == Locale.CHINESE.language

/**
 * Compares the script on API 24+, otherwise falls back to checking the country.
 */
private fun Locale.matchesChineseScript(
        script: String,
        isCountryMatch: (String) -> Boolean
) = when {
    !isChinese() -> false
    // From API 24 only the script decides, so zh with no script matches neither variant.
    isAndroidNougatOrLater -> this.script.equals(script, ignoreCase = true)
    else -> isCountryMatch(country)
}
