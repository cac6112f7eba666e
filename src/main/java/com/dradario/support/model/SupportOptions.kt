/*
 * Whether the user has premium, passed on to the support email.
 */
package com.dradario.support.model

data class SupportOptions(val hasPremium: Boolean)
