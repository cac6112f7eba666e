package app.text

/** Utilities for providing safe defaults when string values are null. */
object StringDefaults {
    /**
     * Returns [value] if non-null; otherwise, returns the default string "undefined".
     *
     * @param value an optional string
     * @return [value] or "undefined"
     */
    fun orUndefined(value: String?): String =
        value ?: "undefined"
}
