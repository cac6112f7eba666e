/*
 * Turns the environment's policy into a ConsentResult. A fixed policy returns its type unchanged,
 * even UNDEFINED, and the age always stays at its default.
 */
package com.dradario.gdpr.base

import java.util.Locale

/**
 * Resolves the consent type from the policy: GDPR in the EEA, the UK and Switzerland, CCPA in the
 * US, none elsewhere, by the country of the default locale.
 */
class ConsentResolver {

    fun resolve(consentEnvironment: ConsentEnvironment): ConsentResult {
        val type = when (val policy = consentEnvironment.policy) {
            is Policy.Fixed -> policy.consentType
            // Uppercased with the root locale so the comparison does not depend on locale-specific
            // case rules: "gb" becomes "GB" and resolves to GDPR, while an empty country resolves
            // to NONE.
            Policy.ByRegion -> when (Locale.getDefault().country.uppercase(Locale.ROOT)) {
                in gdprCountries -> ConsentType.GDPR
                "US" -> ConsentType.CCPA
                else -> ConsentType.NONE
            }
        }
        return ConsentResult(type)
    }

    private val gdprCountries = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
        "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
        "GB", "CH"
    )
}
