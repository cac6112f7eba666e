/*
 * A single-method interface, so a lambda can serve as the provider.
 */
package com.dradario.gdpr.base

/** Gives the id sent with the accepted consent event. */
fun interface IdProvider {
    fun getId(): String
}
