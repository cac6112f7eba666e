/*
 * A single-method sink that takes an event name and string parameters.
 */
package com.dradario.gdpr.base.analytics

/** Where the consent events are logged. */
fun interface Analytics {
    fun logEvent(name: String, params: Map<String, String>)
}
