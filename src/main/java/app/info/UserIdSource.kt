package app.info

/**
 * Source for a [userId]
 */
interface UserIdSource {
    /**
     * Returns an user id.
     */
    val userId: String
}
