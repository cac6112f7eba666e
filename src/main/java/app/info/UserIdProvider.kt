/*
 * Gives a user id that is created once as a random UUID string and then read back from the holder
 * on later accesses.
 */
package app.info

import app.holder.Holder
import java.util.UUID

/**
 * Returns a default Random UUID.
 */
class UserIdProvider(private val userUuidHolder: Holder<String?>) : UserIdSource {

    override val userId
        get() = loadOrCreateUserId()

    private fun loadOrCreateUserId(): String {
        val storedUserId = userUuidHolder.value
        return if (storedUserId == null) {
            val newUserId = generateUuid()
            // Stored before returning, so the next read finds and returns this same id.
            userUuidHolder.value = newUserId
            newUserId
        } else {
            storedUserId
        }
    }

    private fun generateUuid() = UUID.randomUUID().toString()
}
