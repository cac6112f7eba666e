/*
 * Stores each value as one Java-serialized file named after its key; reads return null on any
 * failure.
 */
package promo.sdk.core.data.cache

import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Serializable values kept as files in [directory], one a key; an unreadable or mistyped file
 * reads as absent.
 */
class Cache(private val directory: File) {

    /**
     * Slashes become underscores so each key stays a single file inside directory; "a/b" and "a_b"
     * therefore map to the same file.
     */
    private fun file(key: String) = File(directory, key.replace('/', '_'))

    operator fun <T : Any> get(key: String, type: Class<T>): T? = runCatching {
        ObjectInputStream(file(key).inputStream()).use { type.cast(it.readObject()) }
    }.getOrNull()

    operator fun set(key: String, value: Serializable) {
        directory.mkdirs()
        ObjectOutputStream(file(key).outputStream()).use { it.writeObject(value) }
    }
}
