/*
 * Pairs a consent type with an age that defaults to 16 when omitted.
 */
package com.dradario.gdpr.base

/**
 * The resolved consent type, with the age from which a user may give consent alone.
 */
data class ConsentResult(val consentType: ConsentType, val age: Int = DEFAULT_AGE) {
    companion object {
        const val DEFAULT_AGE = 16
    }
}
