/*
 * Caller input: the recipient and an optional subject, which defaults to the app label.
 */
package com.dradario.support.email

data class EmailParams(
    val address: String,
    val subject: String?
)
