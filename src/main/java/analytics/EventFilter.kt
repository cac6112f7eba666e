/*
 * A single-method filter, so callers can write it as a lambda, as in EventFilter { _, _ -> true }.
 */
package analytics

fun interface EventFilter {
    fun isEventAllowed(eventName: String, params: Map<String, String>): Boolean
}
