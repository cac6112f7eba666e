/*
 * Reads the app label, package version and advertising id from a nullable Context. A null context
 * gives "", 0 or null instead of a value. The advertising id lookup also falls back to "" on any
 * exception.
 */
package com.dradario.support

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient

object AppUtils {

    @JvmStatic
    fun getAppLabel(context: Context?): String {
        return context?.applicationInfo?.loadLabel(context.packageManager)?.toString() ?: ""
    }

    @JvmStatic
    fun getAdvertisingId(context: Context?): String {
        return try {
            // getAdvertisingIdInfo is a blocking Play services call that must not run on the main
            // thread. EmailTask calls it from doInBackground.
            context?.let { AdvertisingIdClient.getAdvertisingIdInfo(it).id }
        } catch (e: Exception) {
            ""
        } ?: ""
    }

    @JvmStatic
    fun getPackageInfo(context: Context?): PackageInfo? {
        return try {
            // Only NameNotFoundException is caught here. A null context or package manager also
            // gives null.
            context?.let { context.packageManager?.getPackageInfo(context.packageName, 0) }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    @JvmStatic
    fun getVersionCode(context: Context?): Int {
        // The two version getters each fetch PackageInfo again instead of sharing one lookup.
        val info = getPackageInfo(context)
        return info?.versionCode ?: 0
    }

    @JvmStatic
    fun getVersionName(context: Context?): String {
        val info = getPackageInfo(context)
        return info?.versionName ?: ""
    }
}
