package app.session.tracking

import java.util.concurrent.TimeUnit

/** Configuration constants for session management. */
object SessionConfig {
    /** Timeout duration (in milliseconds) before a session expires (10 minutes). */
    val sessionTimeoutMillis: Long = TimeUnit.MINUTES.toMillis(10)
}
