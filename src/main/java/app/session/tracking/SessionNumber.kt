package app.session.tracking

import kotlin.jvm.JvmInline

/** Inline value class wrapping a session identifier. */
@JvmInline
value class SessionNumber(val number: Int)
