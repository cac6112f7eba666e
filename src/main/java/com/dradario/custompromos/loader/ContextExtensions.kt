/*
 * Context and stream helpers for the loader.
 */
package com.dradario.custompromos.loader

import android.content.Context
import android.net.ConnectivityManager
import java.io.InputStream

@Suppress("DEPRECATION")
fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network the info is null, so the result is false.
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

/**
 * use closes the reader, and with it the stream, after all the text is read.
 */
fun InputStream.readString() = bufferedReader().use { it.readText() }

internal fun Context.appVersionName(): String =
    packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
