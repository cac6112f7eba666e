package com.dradario.gdpr.base

/** The links shown under the advertising and the analytics switch. */
data class PrivacyParams(
    val advertisingLinks: List<ConsentLink>,
    val analyticsLinks: List<ConsentLink>
)
