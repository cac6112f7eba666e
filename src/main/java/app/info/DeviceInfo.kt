package app.info

import app.promo.model.DeviceType

/**
 * Gets data about device.
 */
interface DeviceInfo {
    val model: String
    val deviceType: DeviceType
    /**
     * Country of the device locale; empty when the locale has none.
     */
    val country2: String
    val language: String
    val osVersion: String
    /**
     * The id of this device, shared by the apps of its installs.
     */
    fun getDeviceUid(): String
}
