/*
 * Wraps the access mode, which sets the consent dialog's theme.
 */
package com.dradario.gdpr.base

data class ConsentConfig(val accessMode: AccessMode)
