/*
 * The address and app name used for the support email.
 */
package com.dradario.support.model

data class ContactInfo(val email: String, val appName: String)
