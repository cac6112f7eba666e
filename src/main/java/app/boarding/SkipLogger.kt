package app.boarding

/**
 * Names, in the skip messages of the event handlers, who skipped a boarding event.
 */
object SkipLogger
