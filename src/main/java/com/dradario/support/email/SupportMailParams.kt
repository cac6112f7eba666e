/*
 * Holds the collected values and precomputes a plain-text email body. The body has one "label:
 * value" line per entry: fixed device and app fields first, then the custom pairs.
 */
package com.dradario.support.email

import java.util.Locale

data class SupportMailParams(
    val address: String,
    val subject: String,
    val deviceVendor: String,
    val deviceModel: String,
    val osVersion: String,
    val versionCode: Int,
    val versionName: String,
    val proUser: Boolean,
    val locale: Locale,
    val advertisingId: String,
    val customParams: Map<String, String>
) {
    private val infoPairs = listOf(
        "Device" to "$deviceVendor $deviceModel",
        "Android version" to osVersion,
        "App version" to versionName,
        "Bundle version" to "$versionCode",
        "PRO" to "$proUser",
        "Region" to "$locale",
        "Android advertising id" to advertisingId
    )
    /**
     * Custom pairs follow the map's iteration order.
     */
    private val customPairs = customParams.map { it.key to it.value }

    /**
     * Each line reads like "PRO: false" or "Bundle version: 42".
     */
    val body = (infoPairs + customPairs).joinToString("\n") { "${it.first}: ${it.second}" }
}
