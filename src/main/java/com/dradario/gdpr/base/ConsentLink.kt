package com.dradario.gdpr.base

/** A legal page shown under a consent switch. */
data class ConsentLink(val title: String, val url: String)
