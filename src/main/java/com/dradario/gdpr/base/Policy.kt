/*
 * Set in ConsentEnvironment; ConsentResolver reads the locale only for ByRegion.
 */
package com.dradario.gdpr.base

/**
 * Which consent applies: the one of the device's region, or one type for every user.
 */
sealed class Policy {
    object ByRegion : Policy()
    data class Fixed(val consentType: ConsentType) : Policy()
}
