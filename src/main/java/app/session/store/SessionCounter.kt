package app.session.store

/** Interface for managing session numbering lifecycle. */
interface SessionCounter {
    /** Increments the session number and returns the updated value. */
    fun increment(): Int
}
