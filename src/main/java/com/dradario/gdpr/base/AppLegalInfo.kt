/*
 * Two fixed pairs of privacy policy and terms of use URLs; the dialog arguments store the choice
 * as a boolean that is true only for Primary.
 */
package com.dradario.gdpr.base

/**
 * The legal pages of the studio that publishes the app.
 */
sealed class AppLegalInfo(val privacyPolicyUrl: String, val termsOfUseUrl: String) {
    object Primary : AppLegalInfo(
        "https://first-studio.example/privacy-policy",
        "https://first-studio.example/terms-of-use"
    )

    object Secondary : AppLegalInfo(
        "https://second-studio.example/privacy-policy",
        "https://second-studio.example/terms-of-use"
    )
}
