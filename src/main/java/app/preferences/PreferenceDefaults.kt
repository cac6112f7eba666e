/*
 * Null defaults that PreferenceProvider hands to its nullable long and string holders.
 */
package app.preferences

val defaultLong: Long? = null

val defaultString: String? = null
