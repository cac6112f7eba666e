/*
 * Builds the request body for the promo server; the interface lets the loader take request data
 * from another source.
 */
package com.dradario.custompromos.loader

import android.content.Context
import app.info.DeviceInfo
import com.dradario.custompromos.config.entities.data.ConfigRequestEntity

interface ConfigRequestDataProvider {
    fun buildConfigRequestEntity(): ConfigRequestEntity
}

/** Describes this app and device to the promo server. */
class DeviceConfigRequestDataProvider(
    private val context: Context,
    private val deviceInfo: DeviceInfo
) : ConfigRequestDataProvider {

    /**
     * Combines package data with device data: a TABLET device sends tablet, and a missing
     * versionName sends an empty string.
     */
    override fun buildConfigRequestEntity() = ConfigRequestEntity(
        packageName = context.packageName,
        appVersion = context.appVersionName(),
        libraryVersion = ConfigLoader.LIBRARY_VERSION,
        deviceUid = deviceInfo.getDeviceUid(),
        deviceModel = deviceInfo.model,
        deviceType = deviceInfo.deviceType.name.lowercase(),
        osVersion = deviceInfo.osVersion,
        country = deviceInfo.country2,
        language = deviceInfo.language
    )
}
