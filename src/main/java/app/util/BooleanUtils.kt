package app.util

/**
 * Get wrapped [Boolean] value or return the Boolean param provided
 */
private fun Boolean?.orDefault(default: Boolean): Boolean = this ?: default

/**
 * Returns [Boolean] value or false if null
 */
fun Boolean?.toBooleanOrFalse() = orDefault(false)
