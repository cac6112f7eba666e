/*
 * Holds one id: its UUID string and its creation time in milliseconds.
 */
package com.dradario.id.android

data class DradarioId(val uuid: String, val timeCreatedInMillis: Long)
