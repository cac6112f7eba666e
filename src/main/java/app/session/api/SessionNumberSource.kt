/*
 * A read-only view of the session number, for code that must not change it.
 */
package app.session.api

/** Read access to the current session number. */
interface SessionNumberSource {
    fun getSessionNumber(): Int
}
