/*
 * The body that describes the app and device to the promo server; @Serializable gives it a
 * generated JSON serializer, and every field is a required string.
 */
package com.dradario.custompromos.config.entities.data

import kotlinx.serialization.Serializable

@Serializable
data class ConfigRequestEntity(
    val packageName: String,
    val appVersion: String,
    val libraryVersion: String,
    val deviceUid: String,
    val deviceModel: String,
    val deviceType: String,
    val osVersion: String,
    val country: String,
    val language: String
)
