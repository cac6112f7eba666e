/*
 * A two-method logging abstraction. LogcatLogger sends info to Log.i, and sends error to Log.e
 * with the throwable's message and its stack trace.
 */
package app.logging

import android.util.Log

interface Logger {
    fun info(tag: String, message: String)
    fun error(tag: String, throwable: Throwable)
}

/** Writes to the Android log. */
class LogcatLogger : Logger {
    override fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    override fun error(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }
}
