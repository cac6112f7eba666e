/*
 * Holds the library's fallback request code for consent screens.
 */
package com.dradario.gdpr.android

object ConsentConfig {
    /** Used until a dialog is shown with its own value; a negative code asks for no result. */
    const val defaultRequestCode = -1
}
