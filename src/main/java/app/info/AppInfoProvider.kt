/*
 * Implements AppInfo by reading the package's version fields from the PackageManager on each
 * access, and keeps the first-seen version name and the reset time in two nullable holders. Both
 * save calls write only when their holder is empty, so the first stored value wins. Until then,
 * storedVersionName and resetTimeMillis fall back to the live version name and the current time.
 */
package app.info

import android.content.Context
import android.content.pm.PackageInfo
import app.holder.Holder
import java.util.concurrent.TimeUnit

/**
 * [AppInfo] that uses [Context] to map to return values.
 */
class AppInfoProvider(
        private val context: Context,
        private val initialAppVersionNameHolder: Holder<String?>,
        private val appResetTimeMillisHolder: Holder<Long?>
) : AppInfo {

    /**
     * Queried again on every read, so version values always reflect the installed package.
     */
    private val packageInfo: PackageInfo
        get() = context.packageManager.getPackageInfo(appPackageName, 0)

    override val versionCode
        get() = packageInfo.versionCode

    override val versionName
        get() = packageInfo.versionName

    override val storedVersionName
        get() = initialAppVersionNameHolder.value ?: versionName

    override fun saveVersionName() {
        if (initialAppVersionNameHolder.value == null) initialAppVersionNameHolder.value = versionName
    }

    override fun markResetTime() {
        if (appResetTimeMillisHolder.value == null) appResetTimeMillisHolder.value = System.currentTimeMillis()
    }

    /**
     * Truncates toward zero, so a reset 47 hours ago gives 1 day. With no stored reset time, the
     * fallback to the current time gives 0.
     */
    override val daysSinceReset
        get() = (System.currentTimeMillis() - resetTimeMillis)
                .let(TimeUnit.MILLISECONDS::toDays)
                .toInt()

    val resetTimeMillis: Long
        get() = appResetTimeMillisHolder.value ?: System.currentTimeMillis()

    val appPackageName: String
        get() = context.packageName
}
