/*
 * Premium flag plus extra key/value pairs appended to the email body.
 */
package com.dradario.support.email

data class UserParams(
    val isPremium: Boolean,
    val customParams: Map<String, String> = emptyMap()
)
