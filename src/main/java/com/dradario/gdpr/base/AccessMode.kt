package com.dradario.gdpr.base

/**
 * How the consent dialog is shown; a LIGHT theme lets the user dismiss it.
 */
data class AccessMode(val theme: Theme)
