/*
 * Light or dark; the dialog arguments store it by name.
 */
package com.dradario.gdpr.base

enum class Theme { LIGHT, DARK }
