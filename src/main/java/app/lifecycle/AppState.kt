package app.lifecycle

/** Represents major application lifecycle states. */
enum class AppState { CREATE, FOREGROUND, BACKGROUND, USER_EXIT }
