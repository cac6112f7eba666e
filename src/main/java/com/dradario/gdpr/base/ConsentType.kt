/*
 * Each type carries a stored id and an event name. fromId maps any unknown id, such as 5, to
 * UNDEFINED, and NONE and UNDEFINED share one event name.
 */
package com.dradario.gdpr.base

/**
 * The consent a user is asked for; [id] is what is stored.
 */
enum class ConsentType(val id: Int, val eventName: String) {
    GDPR(1, "gdpr_accepted"),
    CCPA(2, "ccpa_accepted"),
    NONE(0, "consent_accepted"),
    UNDEFINED(-1, "consent_accepted");

    /** Only GDPR and CCPA ask the user. */
    fun isActionRequired() = this == GDPR || this == CCPA

    companion object {
        fun fromId(id: Int) = values().firstOrNull { it.id == id } ?: UNDEFINED
    }
}
