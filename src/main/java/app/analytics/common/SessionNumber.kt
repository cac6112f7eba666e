/*
 * Inline wrapper giving a session count its own type over Int.
 */
package app.analytics.common

@JvmInline
value class SessionNumber(val number: Int)
