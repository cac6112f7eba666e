/*
 * Gives remote config sections a shared type, so code can handle any section through its key
 * alone.
 */
package remote.config.feature

/** A remote config section, read under [key]. */
interface Feature {
    val key: String
}
