/*
 * Contract for a loggable event: a name plus optional string parameters, which EventLogger sends
 * as an empty map when null.
 */
package com.dradario.gdpr.android.controller.events

interface AnalyticsEvent {

    val name: String
    val params: Map<String, String>?
}
